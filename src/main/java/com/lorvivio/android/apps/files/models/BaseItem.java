/*
 * Plain holder for an icon, a title and a Uri shown as one entry.
 */
package com.lorvivio.android.apps.files.models;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class BaseItem {

	public Drawable icon;
	public String title;
	public Uri uri;

	public BaseItem() {
	}

	public BaseItem(Drawable icon, String title, Uri uri) {
		this.icon = icon;
		this.title = title;
		this.uri = uri;
	};

	/**
	 * Any view that renders the item through toString shows the title, which is null after the
	 * no-argument constructor.
	 */
	@Override
	public String toString() {
		return title;
	}

}
