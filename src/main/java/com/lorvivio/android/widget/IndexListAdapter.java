/*
 * Adds section indexing to PaginationAdapter by forwarding to an indexer that can be swapped at
 * any time. When no indexer is set, it falls back to fixed answers.
 */
package com.lorvivio.android.widget;

import android.content.Context;
import android.widget.SectionIndexer;

/**
 * A paged adapter whose sections come from the indexer it is given. Without one there are no
 * sections: no position starts a section.
 */
public class IndexListAdapter<T> extends PaginationAdapter<T> implements SectionIndexer {
    private SectionIndexer mIndexer;

    public IndexListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public void setIndexer(SectionIndexer indexer) {
        mIndexer = indexer;
        // Notifies observers so the list re-queries its sections from the new indexer.
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        // Returns an empty array instead of null, so callers that iterate the sections simply see
        // none.
        return mIndexer != null ? mIndexer.getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return mIndexer != null ? mIndexer.getPositionForSection(section) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Without an indexer, every position maps to section 0.
        return mIndexer != null ? mIndexer.getSectionForPosition(position) : 0;
    }
}
