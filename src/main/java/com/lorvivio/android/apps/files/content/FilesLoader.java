/*
 * Lists one local directory for the file browser and orders the result before it reaches the
 * adapter. The two-argument constructor only passes the Uri up, while the six-argument one also
 * fills the directory, hidden-file flag and sort settings that the inherited loadInBackground
 * reads. loadInBackground calls list first and then, when the result is non-null, sort with a
 * Commons IO comparator chain.
 */
package com.lorvivio.android.apps.files.content;

import android.content.Context;
import android.net.Uri;

import com.lorvivio.android.Constants;
import com.lorvivio.android.Helper;
import com.lorvivio.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

public class FilesLoader extends VFSLoader<File> {

	public FilesLoader(Context context, Uri uri) {
		super(context, uri);
	}

	/**
	 * A null directory falls back to Constants.FILE_ROOT for both the Uri and mDirectory, so the
	 * two always name the same folder.
	 */
	public FilesLoader(Context context, File directory, boolean showHidden, int sort, int sortOrder, int sortGroup) {
		this(context, Uri.fromFile(directory == null ? Constants.FILE_ROOT : directory));
		mDirectory = directory == null ? Constants.FILE_ROOT : directory;
		mShowHidden = showHidden;
		mSort = sort;
		mSortOrder = sortOrder;
		mSortGroup = sortGroup;
	}

	@Override
	protected List<File> list(File directory, boolean showHidden) {
		Helper.logd("list directory: " + directory.getAbsolutePath());
		List<File> files = null;
		// listFiles gives null when the path is not a readable directory, and the method then
		// returns null rather than an empty list.
		File[] fs = directory.listFiles();
		if (fs != null) {
			if (showHidden) {
				// With hidden files shown the array is wrapped as is, without copying or
				// filtering.
				files = Arrays.asList(fs);
			} else {
				// Sized to the full listing, since at most every entry survives the hidden-file
				// filter.
				files = new ArrayList<File>(fs.length);
				for (File f : fs) {
					if (!f.isHidden()) {
						files.add(f);
					}
				}
			}
		}
		return files;
	}

	@Override
	public void sort(List<File> files, int sort, boolean ascending) {
		// Every chain starts with the directory comparator, which keeps folders and files in
		// separate groups. Ascending puts folders first and descending puts files first. An
		// unknown sort id keeps only this grouping, and because Collections.sort is stable, the
		// listing order holds inside each group.
		CompositeFileComparator c = new CompositeFileComparator(
				ascending ? DirectoryFileComparator.DIRECTORY_COMPARATOR : DirectoryFileComparator.DIRECTORY_REVERSE);
		switch (sort) {
		case R.id.action_sort_name:
			c = new CompositeFileComparator(
					ascending ? DirectoryFileComparator.DIRECTORY_COMPARATOR : DirectoryFileComparator.DIRECTORY_REVERSE,
					ascending ? NameFileComparator.NAME_INSENSITIVE_COMPARATOR
							: NameFileComparator.NAME_INSENSITIVE_REVERSE);
			new CompositeFileComparator();
			break;
		case R.id.action_sort_last_modified:
			c = new CompositeFileComparator(
					ascending ? DirectoryFileComparator.DIRECTORY_COMPARATOR : DirectoryFileComparator.DIRECTORY_REVERSE,
					ascending ? LastModifiedFileComparator.LASTMODIFIED_COMPARATOR
							: LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			break;
		// Equal sizes fall back to a case-insensitive name order. For example, a.txt and b.txt at
		// 10 bytes and c.log at 5 bytes sort ascending as c.log, a.txt, b.txt.
		case R.id.action_sort_size:
			c = new CompositeFileComparator(
					ascending ? DirectoryFileComparator.DIRECTORY_COMPARATOR : DirectoryFileComparator.DIRECTORY_REVERSE,
					ascending ? SizeFileComparator.SIZE_COMPARATOR : SizeFileComparator.SIZE_REVERSE,
					ascending ? NameFileComparator.NAME_INSENSITIVE_COMPARATOR
							: NameFileComparator.NAME_INSENSITIVE_REVERSE);
			break;
		case R.id.action_sort_type:
			c = new CompositeFileComparator(
					ascending ? DirectoryFileComparator.DIRECTORY_COMPARATOR : DirectoryFileComparator.DIRECTORY_REVERSE,
					ascending ? ExtensionFileComparator.EXTENSION_INSENSITIVE_COMPARATOR
							: ExtensionFileComparator.EXTENSION_INSENSITIVE_REVERSE,
					ascending ? NameFileComparator.NAME_INSENSITIVE_COMPARATOR
							: NameFileComparator.NAME_INSENSITIVE_REVERSE);
			break;
		}
		// Sorts the list in place, so the caller's mData is reordered directly and nothing new is
		// returned.
		Collections.sort(files, c);
	}

}
