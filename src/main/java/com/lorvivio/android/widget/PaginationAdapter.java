/*
 * Adds a current page index and a total page count to ArrayAdapter's items; both are plain fields
 * set by callers and never range-checked here.
 */
package com.lorvivio.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

public class PaginationAdapter<T> extends ArrayAdapter<T> {
	protected int mPage;
	protected int mPageCount;

	public PaginationAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCount(int count) {
		mPageCount = count;
	}
}
