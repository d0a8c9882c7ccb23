/*
 * Subclasses load the data for mUri in the background. This base keeps the latest result, hands it
 * straight back when the loader starts again, and reloads only when nothing is cached or the
 * content has changed. A reset drops the cache.
 */
package com.lorvivio.android.content;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;

/**
 * Loader for the data behind one uri. The last result is kept in mData and delivered again when
 * the loader starts while it is still valid.
 */
public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {
    protected Uri mUri;
    protected D mData;

    public BaseLoader(Context context, Uri uri) {
        super(context);
        mUri = uri;
    }

    /**
     * Returns 1 when a result is cached and 0 otherwise. It counts results, not the items inside
     * one.
     */
    public int getCount() {
        return mData != null ? 1 : 0;
    }

    @Override
    public void deliverResult(D data) {
        // A result that arrives after a reset is dropped and not cached.
        if (isReset()) {
            return;
        }
        // The result is cached even while the loader is stopped, so the next onStartLoading can
        // deliver it without reloading.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // takeContentChanged also clears the change flag, so one content change causes one reload.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cache is cleared.
        onStopLoading();
        mData = null;
    }
}
