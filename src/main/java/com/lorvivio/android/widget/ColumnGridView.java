/*
 * A thin GridView wrapper that names three settings: the column count, one margin used for both
 * spacing directions, and a jump back to the first item.
 */
package com.lorvivio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of equal columns with the same margin between items in both directions.
 */
public class ColumnGridView extends GridView {

    public ColumnGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int count) {
        setNumColumns(count);
    }

    public void setItemMargin(int margin) {
        // The same value goes to both directions, so gaps between columns and between rows always
        // match.
        setHorizontalSpacing(margin);
        setVerticalSpacing(margin);
    }

    public void setSelectionToTop() {
        setSelection(0);
    }
}
