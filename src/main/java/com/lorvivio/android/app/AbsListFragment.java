/*
 * Adapter fragment for AbsListView lists that turns item clicks into the open action: onInitialize
 * registers this fragment as the click listener, and each click is cast to T and handed to
 * onOperate.
 */
package com.lorvivio.android.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lorvivio.android.R;

public abstract class AbsListFragment<T, V extends AbsListView> extends AdapterFragment<T, V> implements
        AdapterView.OnItemClickListener {

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with id -1 are ignored; any other row reaches AdapterFragment.onOperate, which
        // wraps it into a one-item list.
        if (id != -1) // Header
            onOperate(R.id.action_item_open, (T) parent.getItemAtPosition(position));
    }

    protected T getItemAtPosition(int position) {
        return (T) mList.getItemAtPosition(position);
    }
}
