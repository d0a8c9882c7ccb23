/*
 * List fragment over a SectionListView that keeps a pinned section header on top while scrolling.
 * ensureList also hides dividers, inflates a footer view and registers this fragment as scroll
 * listener; after each non-empty load the header is bound for position 0. onScroll finds the first
 * visible row's section and, where the next section starts right after it, slides the header up
 * and fades it, with subclasses filling it through getPinnedHeaderView.
 */
package com.lorvivio.android.app;

import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.lorvivio.android.Helper;
import com.lorvivio.android.R;
import com.lorvivio.android.widget.IndexListAdapter;
import com.lorvivio.android.widget.SectionListView;

import java.util.List;

public abstract class SectionListFragment<T> extends AbsListFragment<T, SectionListView> implements AbsListView.OnScrollListener {
    protected View mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.section_list_content, container, false);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        mList.setAdapter(mAdapter);
    }

    @Override
    protected void ensureList() {
        super.ensureList();
        mList.setDividerHeight(0);
        mLoadingView = mInflater.inflate(R.layout.list_footer, null);
        mList.setOnScrollListener(this);
    }

    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        super.onLoadFinished(loader, data);
        if(data != null && !data.isEmpty()){
            View header = mList.getPinnedHeader();
            getPinnedHeaderView(header, 0, 255);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        SectionListView list = (SectionListView) view;
        IndexListAdapter<T> adapter = mAdapter;
        // With no adapter or no rows, the header is hidden instead.
        boolean enabled = adapter != null && !adapter.isEmpty();
        if (enabled) {
            list.getPinnedHeader().setVisibility(View.VISIBLE);

            View header = list.getPinnedHeader();
            int section = adapter.getSectionForPosition(firstVisibleItem);
            // A next-section position of -1 skips the push, leaving the header at 0 with full
            // alpha.
            int nextSectionPosition = adapter.getPositionForSection(section + 1);

            int translateY = 0;
            int alpha = 255;
            // Push the pinned header up while the next section's first item reaches it
            if (nextSectionPosition != -1
                    && firstVisibleItem == nextSectionPosition - 1) {
                if(mList == null) Helper.logv("啊啊啊啊啊啊啊");
                // With no child laid out yet, this scroll update is dropped.
                if (mList.getChildAt(0) == null) {
                    Helper.logv("啊啊啊啊啊啊啊2");
                    return;
                }
                int bottom = mList.getChildAt(0).getBottom();
                int headerHeight = header.getHeight();
                // Once the first row's bottom rises above the header height, the header shifts up
                // by the difference; e.g. bottom 30, height 50 gives translateY -20 and alpha
                // 255*30/50 = 153.
                int rst = bottom < headerHeight ? (bottom - headerHeight)
                        : 0;
                translateY = rst;
                alpha = rst != 0 ? 255 * bottom / headerHeight : 255;
            }
            // Rebinding and layout happen only when the offset changes, so scrolls that leave the
            // header where it is skip the work.
            if (header.getTop() != translateY) {
                getPinnedHeaderView(header, firstVisibleItem, alpha);
                header.layout(0, translateY,
                        header.getMeasuredWidth(), header.getMeasuredHeight() + translateY);
            }
        } else {
            list.getPinnedHeader().setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses to bind the header for a position and alpha; the base does nothing.
     */
    protected void getPinnedHeaderView(View header, int position, int alpha) {
    }
}
