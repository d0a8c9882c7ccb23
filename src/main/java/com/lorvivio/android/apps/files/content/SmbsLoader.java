/*
 * Lists an SMB share directory through jCIFS for the same loader pipeline as local files. Hidden
 * entries are filtered the same way, and a failed listing becomes null. Sorting is a no-op, so
 * entries keep the order the server returns.
 */
package com.lorvivio.android.apps.files.content;

import android.content.Context;
import android.net.Uri;

import com.lorvivio.android.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SmbsLoader extends VFSLoader<SmbFile> {

	public SmbsLoader(Context context, Uri uri) {
		super(context, uri);
	}

	public SmbsLoader(Context context, SmbFile directory, boolean showHidden, int sort, int sortOrder, int sortGroup) {
		// The Uri comes from the SmbFile path string, which also carries the smb scheme and host.
		this(context, Uri.parse(directory.getPath()));
		mDirectory = directory;
		mShowHidden = showHidden;
		mSort = sort;
		mSortOrder = sortOrder;
		mSortGroup = sortGroup;
	}

	@Override
	protected List<SmbFile> list(SmbFile directory, boolean showHidden) {
		List<SmbFile> files = null;
		try {
			// This is a network call. Any SmbException is logged and leaves files null, which
			// VFSLoader turns into an empty list.
			SmbFile[] fs = directory.listFiles();
			if (fs != null) {
				if (showHidden) {
					files = Arrays.asList(fs);
				} else {
					files = new ArrayList<SmbFile>(fs.length);
					for (SmbFile f : fs) {
						if (!f.isHidden()) {
							files.add(f);
						}
					}
				}
			}
		} catch (SmbException e) {
			Helper.loge("Smb list error: " + e.toString());
		}
		return files;
	}

	@Override
	public void sort(List<SmbFile> files, int sort, boolean ascending) {
	}

}
