/*
 * One step of browsing history, with the Uri plus the list position and offset to restore
 * scrolling.
 */
package com.lorvivio.android.apps.files.models;

import android.net.Uri;

public abstract class History {
	public Uri uri;
	public int position;
	public int offset;

	public History(Uri uri, int position, int offset) {
		this.uri = uri;
		this.position = position;
		this.offset = offset;
	}

	/**
	 * Index 0 is the oldest entry, so going back needs index 1 or higher.
	 */
	public static boolean canBack(int historyIndex) {
		return historyIndex > 0;
	}

	/**
	 * With 3 entries, index 1 can move forward and index 2 cannot. With 0 entries nothing can.
	 */
	public static boolean canForward(int historyIndex, int historySize) {
		return historyIndex < historySize - 1;
	}
}
