package com.lorvivio.android.content.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.lorvivio.android.Helper;
import com.lorvivio.android.util.CacheUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于从服务端加载图片
 **/
public class ImageWorker {
    /**
     * 自定义线程
     **/
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order. The pool keeps at most two.
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * 用于并行的线程池
     **/
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);

    /**
     * 加载到ImageView中
     * @param context	应用上下文
     * @param uri		uri地址
     * @param imageView	显示图片的ImageView
     * @param loadingBitmap 显示的图片
     */
    public static void loadImage(Context context, Uri uri, ImageView imageView, Bitmap loadingBitmap) {
        // Passes 0 for width and height.
        loadImage(context, uri, imageView, 0, 0, new BitmapTask(imageView), loadingBitmap);
    }

    /**
     * 加载到ImageView中
     * @param context	应用上下文
     * @param uri		uri地址
     * @param imageView	显示图片的ImageView
     * @param width		目标宽度
     * @param height	目标高度
     * @param loadingBitmap 显示的图片
     */
    public static void loadImage(Context context, Uri uri, ImageView imageView, int width,
                                 int height, Bitmap loadingBitmap) {
        loadImage(context, uri, imageView, width, height, new BitmapTask(imageView), loadingBitmap);
    }

    /**
     * 加载到ImageView中
     * @param context	应用上下文
     * @param uri		uri地址
     * @param imageView	显示图片的ImageView
     * @param width		目标宽度
     * @param height	目标高度
     * @param bitmapTask 异步图片任务类
     * @param loadingBitmap 显示的图片
     */
    public static void loadImage(Context context, Uri uri, ImageView imageView, int width,
                                 int height, BitmapTask bitmapTask, Bitmap loadingBitmap) {
        Bitmap bitmap = null;
        // The cache is created lazily on the first load. Until then addBitmapToMemoryCache and
        // getBitmapFromMemCache do nothing.
        if (null != CacheUtils.findOrCreateCache()) bitmap = CacheUtils.getBitmapFromMemCache(uri.toString());
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        else {
            // False when this view is already loading the same uri, so no second task is started.
            if (cancelPotentialWork(uri, imageView)) {
                final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),
                        loadingBitmap, bitmapTask);
                // The drawable is what ties the view to its task. cancelPotentialWork, cancelWork
                // and BitmapTask.getAttachedImageView all find the task through it.
                imageView.setImageDrawable(asyncDrawable);
                // Offline, HttpRequest asks only for a cached copy. The order uri, policy, width,
                // height must match BitmapTask.onGetParams.
                bitmapTask.executeOnExecutor(DUAL_THREAD_EXECUTOR, uri,
                        Helper.isOnline(context) ? CacheUtils.CACHE_POLICY_DEFAULT : CacheUtils.CACHE_POLICY_DONT_LOAD,
                        width, height);
            }
        }
    }

    /**
     * 取消图片加载
     * @param imageView 显示图片的ImageView
     */
    public static void cancelWork(ImageView imageView) {
        final BitmapTask bitmapTask = getBitmapWorkerTask(imageView);
        if (null != bitmapTask) {
            // With true, a task already running may be interrupted. The call returns false if the
            // task has already finished or been cancelled.
            boolean cancelled = bitmapTask.cancel(true);
            Helper.logd(cancelled ? "" : "Can not cancelWork: " + bitmapTask.getUri());
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in progress on this image view.
     * Returns false if the download in progress deals with the same url. The download is not stopped in that case.
     */
    private static boolean cancelPotentialWork(Uri uri, ImageView imageView) {
        final BitmapTask bitmapTask = getBitmapWorkerTask(imageView);

        if (null != bitmapTask) {
            // A different uri means the view was reused, so the old load is cancelled and a new
            // one may start.
            if (!uri.equals(bitmapTask.getUri())) {
                boolean cancelled = bitmapTask.cancel(true);
                Helper.logd(cancelled ? "" : "Can not cancelPotentialWork: " + bitmapTask.getUri());
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the {@link BitmapTask} held by the {@link AsyncDrawable} of the given image view, or null.
     *
     * @param imageView 显示图片的ImageView
     */
    public static BitmapTask getBitmapWorkerTask(ImageView imageView) {
        // A null view or a plain drawable both give null.
        if (null != imageView) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }
}
