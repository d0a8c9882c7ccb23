/*
 * Loader base for list data, holding the sort id, sort order and sort group that subclasses read
 * when loading.
 */
package com.lorvivio.android.content;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public abstract class BaseAdapterLoader<T> extends BaseLoader<List<T>> {
	protected int mSort;
	protected int mSortOrder;
	protected int mSortGroup;

	public BaseAdapterLoader(Context context, Uri uri) {
		super(context, uri);
	}

	/**
	 * Requires mData to exist, which means loadInBackground must already have run.
	 */
	public void add(T t) {
		mData.add(t);
	}

	@Override
	public int getCount() {
		// Reports 0 before the first load instead of failing on null.
		return mData != null ? mData.size() : 0;
	}

	public abstract void sort(List<T> files, int sort, boolean ascending);
}
