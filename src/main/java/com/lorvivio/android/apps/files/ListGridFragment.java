/*
 * Declares an abstract list fragment whose list widget is any AbsListView.
 */
package com.lorvivio.android.apps.files;

import android.widget.AbsListView;

import com.lorvivio.android.app.AbsListFragment;

public abstract class ListGridFragment<T, V> extends AbsListFragment<T, AbsListView> {
}
