/*
 * A history entry for a local directory, keeping the File alongside the Uri and the scroll state
 * stored by History.
 */
package com.lorvivio.android.apps.files.models;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvivio.android.Constants;

import java.io.File;

public class FileHistory extends History {
	public File directory;

	public FileHistory(File directory, int position, int offset) {
		super(Uri.fromFile(directory), position, offset);
		this.directory = directory;
	}

	public static boolean canUp(Uri uri) {
		File file = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (TextUtils.isEmpty(scheme)) {
				file = new File(uri.toString());
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				String path = uri.getPath();
				if (!TextUtils.isEmpty(path)) {
					file = new File(path);
				}
			}
		}
		return uri != null && !Constants.FILE_ROOT.equals(file);
	}

}
