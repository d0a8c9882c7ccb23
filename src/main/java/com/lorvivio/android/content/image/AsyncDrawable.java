/*
 * Pairs a placeholder bitmap with the BitmapTask that loads the real one. Code that holds the
 * ImageView can read this drawable back and reach the task through getBitmapWorkerTask.
 */
package com.lorvivio.android.content.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Shows the loading bitmap while its task runs, and ties the ImageView to that task.
 */
public class AsyncDrawable extends BitmapDrawable {
    /**
     * The reference is weak, so the drawable does not keep a task alive.
     */
    private final WeakReference<BitmapTask> mTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapTask bitmapTask) {
        super(res, bitmap);
        mTaskReference = new WeakReference<BitmapTask>(bitmapTask);
    }

    /**
     * Returns null once the task has been collected.
     */
    public BitmapTask getBitmapWorkerTask() {
        return mTaskReference.get();
    }
}
