/*
 * Loads one bitmap in the background for one ImageView, from either a stream or a file, and
 * shrinks a file image when a target size is given. It adds any decoded bitmap to the shared
 * memory cache under the URI string. Back on the main thread, it sets the bitmap only if the view
 * still shows this task's AsyncDrawable.
 */
package com.lorvivio.android.content.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lorvivio.android.content.BaseTask;
import com.lorvivio.android.util.BitmapUtils;
import com.lorvivio.android.util.CacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 异步图片任务类
 */
public class BitmapTask extends BaseTask<Bitmap> {
	/**
	 * Held weakly so a pending task does not keep its view alive; once the view is collected,
	 * getAttachedImageView returns null and nothing is set.
	 */
	private final WeakReference<ImageView> mReference;
	protected int mWidth, mHeight;

	public BitmapTask(ImageView imageView) {
		this.mReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected void onGetParams(Object... params) {
		super.onGetParams(params);
		// ImageWorker passes (uri, cache policy, width, height), so indexes 2 and 3 hold the
		// target size; the short loadImage forms pass 0, 0.
		mWidth = (int) params[2];
		mHeight = (int) params[3];
	}

	@Override
	protected Bitmap onParse(InputStream inputStream) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		return BitmapFactory.decodeStream(inputStream, null, options);
	}

	@Override
	protected Bitmap onParse(File file) {
		// Without a target size, as the short ImageWorker.loadImage forms give, the whole image is decoded.
		if (mWidth > 0 && mHeight > 0) return BitmapUtils.getImageThumbnail(file.getAbsolutePath(), mWidth, mHeight, false);
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bmp = super.doInBackground(params);
		// 统一加到缓存中
		if (null != bmp) CacheUtils.addBitmapToMemoryCache(mUri.toString(), bmp);
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		final ImageView imageView = getAttachedImageView();
		if (null != bitmap && null != imageView) imageView.setImageBitmap(bitmap);
	}

	private ImageView getAttachedImageView() {
		final ImageView imageView = mReference.get();
		// A reused view gets a new AsyncDrawable holding a different task, so a late result for
		// its old URI is dropped here instead of overwriting the newer image.
		return this == ImageWorker.getBitmapWorkerTask(imageView) ? imageView : null;
	}

}
