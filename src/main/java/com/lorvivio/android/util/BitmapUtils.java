/*
 * Builds scaled thumbnails from an in-memory bitmap, an image file or a video. The file form reads
 * only the image bounds first, then uses them to choose inSampleSize, so a smaller bitmap is
 * decoded before ThumbnailUtils center-crops it to the box. The video form takes a platform
 * thumbnail of the requested kind and resizes it through the bitmap form or ThumbnailUtils.
 */
package com.lorvivio.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class BitmapUtils {
	/**
	 * 获取指定尺寸图片的最高效能缩略图
	 * @param source 原时图片
	 * @param width  目标尺寸
	 * @param height 目标尺寸
	 */
	public static final Bitmap getImageThumbnail(Bitmap source, int width, int height) {
		int w = source.getWidth();
		int h = source.getHeight();
		// Fits the box to the source's aspect ratio: a 400x200 source with a 100x100 target gives
		// 100x50, and a square source keeps the target unchanged.
		if (w > h) height = h * width / w;
		else if (w < h) width = w * height / h;
		// OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the source, so the caller must not use
		// the source afterwards.
		return ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 获取指定尺寸图片的较高效能缩略图，比上一个方法消耗资源更小
	 * 主要用于处理提取缩略图时没有原尺寸图的情况
	 * @param filePath 图片路径
	 * @param width    目标尺寸
	 * @param height   目标尺寸
	 * @param fill     true缩放填满, false适应尺寸
	 */
	public static final Bitmap getImageThumbnail(String filePath, int width, int height, boolean fill) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Width and height must be positive, or the integer division throws. Taking the smaller
		// ratio keeps the decoded image at least as large as the box on one side: 4000x3000 into
		// 200x100 gives min(20, 30) = 20.
		if (fill) options.inSampleSize = Math.min(options.outWidth / width, options.outHeight / height);
		else {
			int w = options.outWidth;
			int h = options.outHeight;
			if (w > h) height = h * width / w;
			else if (w < h) width = w * height / h;
			// The box is fitted first and the larger ratio is taken: 4000x3000 into 200x200 makes
			// height 150, then max(20, 20) = 20, about 200x150 decoded.
			options.inSampleSize = Math.max(options.outWidth / width, options.outHeight / height);
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 获取视频的缩略图
	 * 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
	 * 如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，这样会节省内存。
	 * @param videoPath 视频的路径
	 * @param width     指定输出视频缩略图的宽度
	 * @param height    指定输出视频缩略图的高度
	 * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
	 *                  其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
	 * @return 指定大小的视频缩略图
	 */
	public static final Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// MINI_KIND output is aspect-fitted, while MICRO_KIND is cropped straight to width x
		// height; any other kind returns null.
		switch (kind) {
			case MediaStore.Images.Thumbnails.MINI_KIND:
				if (bitmap != null)
					bitmap = getImageThumbnail(bitmap, width, height);
				break;
			case MediaStore.Images.Thumbnails.MICRO_KIND:
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				break;
			default:
				bitmap = null;
				break;
		}
		return bitmap;
	}
}
