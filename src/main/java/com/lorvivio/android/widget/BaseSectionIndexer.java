/*
 * Implements SectionIndexer over two parallel arrays: mSections[i] titles the section that starts
 * at position mStarts[i]. The arrays are kept as given.
 */
package com.lorvivio.android.widget;

import android.widget.SectionIndexer;

/**
 * Sections given by their titles and the position each one starts at, in ascending order, over a
 * list of count items.
 */
public class BaseSectionIndexer implements SectionIndexer {
    private final String[] mSections;
    private final int[] mStarts;
    private final int mCount;

    public BaseSectionIndexer(String[] sections, int[] starts, int count) {
        mSections = sections;
        mStarts = starts;
        mCount = count;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * -1 for a section that does not exist or starts past the end of the list.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mStarts.length || mStarts[section] >= mCount) {
            return -1;
        }
        // Example: with starts {0,5,9} and count 12, section 2 gives 9. With count 9 the same
        // section gives -1.
        return mStarts[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // Scans linearly and keeps the last section whose start is at or before the position. With
        // starts {0,5,9}, position 7 gives 1 and position 9 gives 2. A position before the first
        // start, or empty arrays, give 0.
        for (int i = 0; i < mStarts.length && mStarts[i] <= position; i++) {
            section = i;
        }
        return section;
    }
}
