/*
 * Shared background load for directory browsers of any file type T. The subclass supplies list and
 * sort, and this class turns a null listing into an empty list and applies the chosen sort
 * direction.
 */
package com.lorvivio.android.apps.files.content;

import android.content.Context;
import android.net.Uri;

import com.lorvivio.android.R;
import com.lorvivio.android.content.BaseAdapterLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class VFSLoader<T> extends BaseAdapterLoader<T> {
	protected T mDirectory;
	protected boolean mShowHidden;

	public VFSLoader(Context context, Uri uri) {
		super(context, uri);
	}

	protected abstract List<T> list(T directory, boolean showHidden);

	@Override
	public List<T> loadInBackground() {
		// mDirectory and mShowHidden must be set before loading, or list receives null.
		mData = list(mDirectory, mShowHidden);
		if (mData == null) {
			mData = new ArrayList<T>();
		} else {
			// Any mSortOrder other than the ascending or descending ids leaves the listing order
			// untouched.
			switch (mSortOrder) {
			case R.id.action_sort_ascending:
				sort(mData, mSort, true);
				break;
			case R.id.action_sort_descending:
				sort(mData, mSort, false);
				break;
			}
		}
		return mData;
	}
}
