/*
 * Public fields holding one icon view, one title view and an int resource.
 */
package com.lorvivio.android.widget;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView icon;
	public TextView title;
	public int resource;
}
