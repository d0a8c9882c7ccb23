/*
 * View slots for a file list row: size, date, an optional section header with its title, and a
 * divider.
 */
package com.lorvivio.android.apps.files.models;

import android.view.View;
import android.widget.TextView;

import com.lorvivio.android.widget.ViewHolder;

public class FileViewHolder extends ViewHolder {
	public TextView size;
	public TextView date;
	public View header;
	public TextView header_title;
	public View divider;
}
