/*
 * Specializes the shared file-browsing fragment for jcifs SmbFile items. Its loader lists the SMB
 * destination through SmbsLoader and passes along the show-hidden-files preference and the static
 * sort field, order and grouping held by VFSFragment. The tab setup and checked-item callbacks
 * take no action.
 */
package com.lorvivio.android.apps.files;

import android.content.Loader;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivio.android.apps.files.content.SmbsLoader;

import java.net.MalformedURLException;
import java.util.List;

import jcifs.smb.SmbFile;

public class SmbsFragment extends VFSFragment<SmbFile> {
	@Override
	public Loader<List<SmbFile>> onCreateLoader(int id, Bundle args) {
		try {
			// The destination is rebuilt on every loader creation, so each load starts from this
			// same root.
			mDest = new SmbFile("localhost://");
		} catch (MalformedURLException e) {
		}
		return new SmbsLoader(getActivity(), mDest, mPreferences.getBoolean(PREF_SHOW_HIDDEN_FILES, false), mSort, mSortOrder, mSortGroup);
	}

	@Override
	protected View onGetItemView(SmbFile item, int groupPosition, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	protected void onInitTab() {
	}

	@Override
	protected void onItemChecked(ActionMode mode) {
	}
}
