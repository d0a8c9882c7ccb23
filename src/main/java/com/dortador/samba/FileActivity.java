/*
 * Base activity for browsing remote SMB shares through jcifs, holding a list view and adapter that
 * subclasses supply. A shared static view mode selects the item layout resource, resolved in
 * onCreate and again whenever setView reattaches the adapter. Folder and file icons are loaded
 * once per onCreate into static fields and handed out by getIcon according to whether an SmbFile
 * is a directory.
 */
package com.dortador.samba;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.lorvivio.android.R;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * 显示远程共享文件的各种活动的基类
 *
 */
public abstract class FileActivity<T> extends Activity {
	/**
	 * Item layout id derived from mView by getViewItemResId.
	 */
	protected int mResource;
	protected BaseAdapter mAdapter;
	protected AbsListView mList;
	/**
	 * Static, so the chosen mode is shared by every instance; the default 2 maps to the plain list
	 * layout.
	 */
	protected static int mView = 2;
	private static Drawable iconFolder;
	private static Drawable iconFile;

	/**
	 * Mode 0 gives a thumbnail grid item, 3 a details item, and 1, 2 or any other value the plain
	 * list item.
	 */
	private int getViewItemResId(int viewType) {
		int viewItemResId;
		switch (viewType) {
		case 0:
			viewItemResId = com.dortador.lindamanager.R.layout.grid_item_thumbnails;
			break;
		case 3:
			viewItemResId = com.dortador.lindamanager.R.layout.list_item_details;
			break;
		case 1:
		case 2:
		default:
			viewItemResId = R.layout.list_item;
			break;
		}
		return viewItemResId;
	}

	/**
	 * Expects mList and mAdapter to be set, refreshes mResource for the current mode, then
	 * reattaches the adapter.
	 */
	protected void setView() {
		if (mList != null) {
			mList.setAdapter(null);
		}
		mList.setVisibility(View.VISIBLE);
		mResource = getViewItemResId(mView);
		mList.setAdapter(mAdapter);
		registerForContextMenu(mList);
	}

	protected Drawable getIcon(SmbFile file) {
		try {
			// If the directory check throws SmbException, the file icon is returned.
			if (file.isDirectory()) {
				return iconFolder;
			}
		} catch (SmbException e) {
		}
		return iconFile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reloaded on every onCreate, replacing the static icons shared by all instances.
		iconFolder = getResources().getDrawable(com.dortador.lindamanager.R.drawable.ic_launcher_folder);
		iconFile = getResources().getDrawable(com.dortador.lindamanager.R.drawable.ic_launcher_file);
		mResource = getViewItemResId(mView);
	}
}
