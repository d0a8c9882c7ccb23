/*
 * Adapter fragment shown in a ColumnGridView from the column_grid_content layout. onInitialize
 * first lets AdapterFragment build mAdapter, then sets column count and item margin from resources
 * and attaches the adapter; mList is already set because onViewCreated runs ensureList before
 * onActivityCreated.
 */
package com.lorvivio.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivio.android.R;
import com.lorvivio.android.widget.ColumnGridView;

public abstract class ColumnGridFragment<T> extends AdapterFragment<T, ColumnGridView> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.column_grid_content, container, false);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        mList.setColumnCount(getResources().getInteger(R.integer.column_count));
        mList.setItemMargin(getResources().getDimensionPixelSize(R.dimen.column_item_margin));
        mList.setAdapter(mAdapter);
    }
}
