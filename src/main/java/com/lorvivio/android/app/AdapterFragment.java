/*
 * Loader-backed fragment that shows a List<T> through an IndexListAdapter in the view with id
 * android.R.id.list, and pages further results as the last row is bound. onViewCreated finds the
 * view, onInitialize builds the adapter, and onLoadFinished either replaces or appends rows.
 * Subclasses supply row views and act on item lists.
 */
package com.lorvivio.android.app;

import android.app.Fragment;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorvivio.android.Helper;
import com.lorvivio.android.widget.ColumnGridView;
import com.lorvivio.android.widget.IndexListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterFragment<T, V extends ViewGroup> extends BaseFragment<T, List<T>> {
    protected IndexListAdapter<T> mAdapter;
    protected V mList;
    protected int mAdapterResource = android.R.layout.simple_list_item_1;
    private final Handler mHandler = new Handler();
    /**
     * Posted from ensureList and removed in onDestroyView before mList is set to null, so a
     * pending post does not run against the cleared field.
     */
    private final Runnable mRequestFocus = new Runnable() {
        @Override
        public void run() {
            mList.focusableViewAvailable(mList);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ensureList();
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        mAdapter = new IndexListAdapter<T>(getActivity(), 0) {
            /** The count when the next page was requested, so binding the last row again asks once. */
            private int mRequestedCount;

            public View getView(int position, View convertView, ViewGroup parent) {
                // The next page is requested only when paging has begun, pages remain, the last
                // row is bound and the row count changed since the last request; e.g. with 20
                // rows, binding row 19 bumps mPage and reloads once, and rebinding it does nothing
                // until more rows arrive.
                if (mPage > 0 && mPage < mPageCount && position == mAdapter.getCount() - 1
                        && mRequestedCount != getCount()) {
                    mRequestedCount = getCount();
                    mPage++;
                    reload();
                }
                return onGetItemView(getItem(position), position, convertView, parent);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        Helper.logi("notifyDataSetttttttttttttttttttt Page: " + mAdapter.getPage());
        if (data != null) {
            // Page 0 or 1 counts as a fresh load, so the old rows are dropped and the view scrolls
            // to the top; later pages append.
            if (mAdapter.getPage() < 2) {
                mAdapter.clear();
                setSelection(0, 0);
            }
            mAdapter.addAll(data);
        } else
            Helper.logw("loader data is null");
    }

    @Override
    public void onLoaderReset(Loader<List<T>> loader) {
        mAdapter.clear();
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mRequestFocus);
        mList = null;
        super.onDestroyView();
    }

    /**
     * Both click and menu paths end in the list form; a null item from BaseFragment.onOperate(int)
     * becomes a one-element list holding null.
     */
    @Override
    protected boolean onOperate(int id, T item) {
        ArrayList<T> items = new ArrayList<T>();
        items.add(item);
        return onOperate(id, items);
    }

    /**
     * ColumnGridView honours only a jump to the top, and only ListView uses the offset.
     */
    protected void setSelection(int position, int offset) {
        if (mList instanceof ColumnGridView) {
            if (position == 0)
                ((ColumnGridView) mList).setSelectionToTop();
        } else if (mList instanceof AbsListView) {
            if (mList instanceof ListView)
                ((ListView) mList).setSelectionFromTop(position, offset);
            else
                ((AbsListView) mList).setSelection(position);
        }
    }

    /**
     * Looks the view up once and keeps it until onDestroyView clears it; throws if the fragment
     * has no view yet or its layout lacks android.R.id.list.
     */
    protected void ensureList() {
        Helper.logi("ensure list");
        if (mList == null) {
            View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            mList = (V) root.findViewById(android.R.id.list);
            if (mList == null)
                throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
            mHandler.post(mRequestFocus);
        }
    }

    protected abstract View onGetItemView(T item, int position, View convertView, ViewGroup parent);

    protected abstract boolean onOperate(int id, ArrayList<T> items);

    public interface OnItemSelectedListener {
        void onItemSelected(Uri uri, Fragment fragment);
    }
}
