/*
 * Holds the extra views of an app list row, beyond those of ViewHolder: a header title and header,
 * a divider, and text views for date, version and size.
 */
package com.lorvivio.android.apps.apps.models;

import android.view.View;
import android.widget.TextView;

import com.lorvivio.android.widget.ViewHolder;

public class AppHolder extends ViewHolder {
    public TextView header_title;
    public View header;
    public View divider;
    public TextView date;
    public TextView version;
    public TextView size;
}
