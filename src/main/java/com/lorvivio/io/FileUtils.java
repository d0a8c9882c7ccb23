/*
 * Picks a free file name for new folders and copies, creates a trash directory, looks up MIME
 * types by extension, labels files and builds Intents to open them; getOpenIntent uses getMimeType
 * for anything that is not a directory.
 */
package com.lorvivio.io;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.lorvivio.android.Constants;
import com.lorvivio.android.Helper;
import com.lorvivio.android.R;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileUtils implements Constants {
	/**
	 * Returns pathname/originName unchanged when it is free or when type matches neither case;
	 * otherwise counts i up from 1 until a free name is found.
	 */
	public static File newFile(File pathname, String originName, int type) {
		File result = new File(pathname, originName);
		if (result.exists()) {
			int i = 1;
			switch (type) {
			case R.id.action_item_create_new_folder:
				StringBuilder folderBuilder = new StringBuilder(
						originName.length() + 3);
				while (result.exists()) {
					folderBuilder.setLength(0);
					// For an existing folder "docs" this tries "docs(1)", then "docs(2)", and so
					// on.
					folderBuilder.append(originName).append("(").append(i)
							.append(")");
					result = new File(pathname, folderBuilder.toString());
					i++;
				}
				break;
			case R.id.action_edit_copy:
				String copy = "copy";
				StringBuilder copyBuilder = new StringBuilder(copy.length() + 4
						+ originName.length());
				// The first copy name has no number, e.g. "copy_a.txt"; if that is taken,
				// "copy(1)_a.txt" and then "copy(2)_a.txt" follow.
				copyBuilder.append(copy).append("_").append(originName);
				result = new File(pathname, copyBuilder.toString());
				while (result.exists()) {
					copyBuilder.setLength(0);
					copyBuilder.append(copy).append("(").append(i).append(")_")
							.append(originName);
					result = new File(pathname, copyBuilder.toString());
					i++;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * @return -1 if ".Trash" exists<br>
	 *         0 if failed to mkdirs<br>
	 *         1 if created successfully
	 */
	public int createTrash() {
		int result = 0;
		File trash = new File("/sdcard/.Trash");
		if (!trash.exists()) {
			if (trash.isDirectory() || trash.mkdirs()) {
				result = 1;
			}
		} else {
			result = -1;
		}
		return result;
	}

	public static final String getMimeType(String filename) {
		// Lower-casing with a fixed locale makes "Photo.JPG" look up "jpg"; MimeTypeMap returns
		// null for an extension it does not know.
		String extension = FilenameUtils.getExtension(filename).toLowerCase(
				Locale.ENGLISH);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	public static final String getLabel(File file, Context context) {
		Helper.isTablet(context);
		if (FILE_ROOT.equals(file)) {
			return context.getString(R.string.my_device);
		} else {
			return file.getName();
		}
	}

	public static final Intent getOpenIntent(File file, ComponentName component) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent();
		// Directories go to the given component with only a file URI; other files use ACTION_VIEW
		// with the MIME type taken from their name.
		if (file.isDirectory()) {
			intent.setComponent(component);
			intent.setData(uri);
		} else {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, getMimeType(file.getName()));
		}
		return intent;
	}
}
