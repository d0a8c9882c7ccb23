/*
 * Provides an abstract list fragment for browsing file-like items of type T, shared by concrete
 * browsers that supply the loader, tab setup and checked-item handling. The view mode, sort field,
 * sort order, grouping and hidden-file setting live in static fields. onViewCreated reads them
 * from preferences, and onOperate updates and persists them when a menu id arrives. The view mode
 * chooses both the item layout and the widget: grid modes use the GridView, and list and details
 * use the SectionListView. Every change ends in reload(). getIcon picks an icon for a local File
 * from its type, its APK contents or the app that would open it.
 */
package com.lorvivio.android.apps.files;

import android.content.Intent;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import com.lorvivio.android.Helper;
import com.lorvivio.android.R;
import com.lorvivio.android.app.AbsListFragment;
import com.lorvivio.android.apps.discoverer.config.PreferenceKeys;
import com.lorvivio.android.apps.files.models.History;
import com.lorvivio.android.widget.SectionListView;
import com.lorvivio.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public abstract class VFSFragment<T> extends AbsListFragment<T, AbsListView> implements PreferenceKeys {
	/**
	 * Static, so every instance shares one view mode and one set of sort settings; each
	 * onViewCreated reloads them from preferences.
	 */
	protected static int mView = R.id.action_view_list, mSort = R.id.action_sort_type, mSortOrder = R.id.action_sort_ascending, mSortGroup;
	protected static boolean mShowHidden;
	protected static int thumbnailSize = 96;
	protected GridView mGridView;
	protected static ShareActionProvider mShareActionProvider;
	protected SectionListView mSectionListView;
	protected AbsListView.MultiChoiceModeListener mMultiChoiceModeListener;
	protected T mDest;
	/**
	 * Starts at -1; onBackPressed passes it to History.canBack to decide whether back navigation
	 * is possible.
	 */
	protected int mHistoryIndex = -1;
	/**
	 * Generic file icon, loaded in onInitialize and used whenever no more specific icon is found.
	 */
	private Drawable iconFile;

	/**
	 * Maps a view-mode menu id to the item layout for the adapter; any unrecognized id falls back
	 * to the plain list layout.
	 */
	private int getViewItemResId(int v) {
		int resId;
		switch (v) {
			case R.id.action_view_thumbnails:
				resId = com.dortador.lindamanager.R.layout.grid_item_thumbnails;
				break;
			case com.dortador.lindamanager.R.id.action_view_icons:
				resId = com.dortador.lindamanager.R.layout.grid_item;
				break;
			case R.id.action_view_details:
				resId = com.dortador.lindamanager.R.layout.section_list_item_details;
				break;
			case R.id.action_view_list:
			default:
				resId = R.layout.section_list_item;
				break;
		}
		return resId;
	}

	/**
	 * Chooses by the mView field. For grid modes, the column count is the screen width divided by
	 * the item width, for example 1080 px / 180 px = 6 columns.
	 */
	protected AbsListView getList(int v) {
		AbsListView list;
		switch (mView) {
			case R.id.action_view_thumbnails:
				mGridView.setNumColumns(getResources().getDisplayMetrics().widthPixels / getResources().getDimensionPixelSize(com.dortador.lindamanager.R.dimen.grid_item_thumbnails_width));
				list = mGridView;
				break;
			case com.dortador.lindamanager.R.id.action_view_icons:
				mGridView.setNumColumns(getResources().getDisplayMetrics().widthPixels / getResources().getDimensionPixelSize(com.dortador.lindamanager.R.dimen.grid_item_width));
				mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				list = mGridView;
				break;
			case R.id.action_view_details:
			case R.id.action_view_list:
			default:
				list = mSectionListView;
				break;
		}
		return list;
	}

	/**
	 * Directories get the home icon only for the external storage root and the folder icon
	 * otherwise; files without an extension get the generic icon.
	 */
	protected Drawable getIcon(File file) {
		Drawable icon;
		if (file.isDirectory()) {
			icon = file.equals(FILE_EXTERNAL_STORAGE) ? getResources().getDrawable(com.dortador.lindamanager.R.mipmap.ic_launcher_home) : getResources().getDrawable(com.dortador.lindamanager.R.drawable.ic_launcher_folder);
		} else {
			PackageManager pm = getActivity().getPackageManager();
			String name = file.getName();
			String ext = FilenameUtils.getExtension(name).toLowerCase(Locale.ENGLISH);
			if (TextUtils.isEmpty(ext)) {
				icon = iconFile;
			} else {
				// Only the thumbnails and details modes parse the APK for its own icon; other
				// modes, or an archive that fails to parse, fall through to the viewer lookup
				// below.
				if ("apk".equals(ext))
					switch (mView) {
						case R.id.action_view_thumbnails:
						case R.id.action_view_details:
							String path = file.getAbsolutePath();
							PackageInfo pinfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
							if (pinfo != null) {
								ApplicationInfo info = pinfo.applicationInfo;
								// Needed so loadIcon can read resources from the archive
								info.sourceDir = path;
								info.publicSourceDir = path;
								return info.loadIcon(pm);
							} else
								Helper.loge("apk file is error: " + path);
							break;
						case com.dortador.lindamanager.R.id.action_view_icons:
						case R.id.action_view_list:
					}
				// When several apps can open the file with no default, resolveActivity returns the
				// system chooser from the android package, so the generic icon is used instead of
				// the chooser's.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(name));
				ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				icon = ri == null || "android".equals(ri.activityInfo.packageName) ? iconFile : ri.loadIcon(pm);
			}
		}
		return icon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(com.dortador.lindamanager.R.layout.fragment_files, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSectionListView = (SectionListView) view.findViewById(android.R.id.list);
		mSectionListView.setPinnedHeader(mInflater, android.R.layout.test_list_item);
		mGridView = (GridView) view.findViewById(R.id.grid);
		int[] SORT_GROUP_IDS = new int[] { R.id.action_sort_group };
		// Each setting is read with a default and the set of menu ids it may take.
		mView = getIntFromPrefSafely(PREF_VIEW, R.id.action_view_list, new int[] { R.id.action_view_thumbnails, com.dortador.lindamanager.R.id.action_view_icons, R.id.action_view_list, R.id.action_view_details });
		mSort = getIntFromPrefSafely(PREF_SORT, R.id.action_sort_type, new int[] { R.id.action_sort_name, R.id.action_sort_last_modified, R.id.action_sort_type, R.id.action_sort_size });
		mSortOrder = getIntFromPrefSafely(PREF_SORT_ORDER, R.id.action_sort_ascending, new int[] { R.id.action_sort_ascending, R.id.action_sort_descending });
		mSortGroup = getIntFromPrefSafely(PREF_SORT_GROUP, R.id.action_sort_group, SORT_GROUP_IDS);
		mShowHidden = mPreferences.getBoolean(PREF_SHOW_HIDDEN_FILES, false);
		// The item layout and the widget both depend on mView, so they are set only after it is
		// read.
		mAdapterResource = getViewItemResId(mView);
		mList = getList(mView);
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		super.onInitialize(savedInstanceState);
		iconFile = getResources().getDrawable(com.dortador.lindamanager.R.drawable.ic_launcher_file);
		onInitTab();
		mList.setVisibility(View.VISIBLE);
		mList.setAdapter(mAdapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mList.setMultiChoiceModeListener(mMultiChoiceModeListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up a hidden-files change made elsewhere, for example in settings: the static copy
		// is flipped to match and the listing refreshed.
		if (mShowHidden != mPreferences.getBoolean(PREF_SHOW_HIDDEN_FILES, mShowHidden)) {
			mShowHidden = !mShowHidden;
			onOperate(com.dortador.lindamanager.R.id.action_view_refresh);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(com.dortador.lindamanager.R.menu.fragment_vfs, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The sort menu item takes the icon of the checked sort option, so the toolbar shows the
		// current sort field.
		menu.findItem(mView).setChecked(true);
		MenuItem item = menu.findItem(R.id.action_sort);
		item.setIcon(menu.findItem(mSort).setChecked(true).getIcon());
		menu.findItem(mSortOrder).setChecked(true);
	}

	@Override
	public boolean onBackPressed() {
		// Returns false when there is no history to go back to, leaving the back press to the
		// caller.
		return History.canBack(mHistoryIndex) ? onOperate(R.id.action_history_back) : false;
	}

	protected ArrayList<T> getSelectedItems() {
		ArrayList<T> items = new ArrayList<>();
		// The array can hold unchecked positions with false values, so only entries whose value is
		// true are collected.
		SparseBooleanArray checked = mList.getCheckedItemPositions();
		int l = checked.size();
		for (int i = 0; i < l; i++) {
			if (checked.valueAt(i)) {
				items.add(getItemAtPosition(checked.keyAt(i)));
			}
		}
		return items;
	}

	@Override
	protected boolean onOperate(int id, ArrayList<T> items) {
		boolean b = true;
		switch (id) {
			case R.id.action_edit_invert_selection:
				break;
			case android.R.id.selectAll:
				if (!mAdapter.isEmpty()) {
					getActivity().startActionMode(mMultiChoiceModeListener);
					// A ListView counts header views in its positions, so with 1 header and 5
					// items positions 1 to 5 are checked.
					int positionOffset = 0;
					if (mList instanceof ListView)
						positionOffset = ((ListView) mList).getHeaderViewsCount();
					for (int i = positionOffset, l = mAdapter.getCount() + positionOffset; i < l; i++)
						mList.setItemChecked(i, true);
				}
				break;
			case R.id.action_view_thumbnails:
			case R.id.action_view_list:
			case com.dortador.lindamanager.R.id.action_view_icons:
			case R.id.action_view_details:
				// Choosing the current mode does nothing; a new mode is saved, the menu rebuilt
				// and the item layout reselected before reload.
				if (mView != id) {
					mView = id;
					mPreferences.edit().putInt(PREF_VIEW, mView).apply();
					getActivity().invalidateOptionsMenu();
					mAdapterResource = getViewItemResId(mView);
					AbsListView list = getList(mView);
					// Switching between list and grid moves the adapter to the other widget, and
					// the click and multi-choice listeners are set on it again, because they
					// belong to the widget.
					if (!mList.equals(list)) {
						mList.setVisibility(View.GONE);
						mList.setAdapter(null);
						mList = list;
						mList.setVisibility(View.VISIBLE);
						mList.setAdapter(mAdapter);
						mList.setOnItemClickListener(this);
						mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
						mList.setMultiChoiceModeListener(mMultiChoiceModeListener);
					}
					// Fixed column widths in pixels: 160 for thumbnails and 100 for icons.
					switch (id) {
						case R.id.action_view_thumbnails:
							((GridView) mList).setColumnWidth(160);
							break;
						case com.dortador.lindamanager.R.id.action_view_icons:
							((GridView) mList).setColumnWidth(100);
							break;
					}
					reload();
				}
				break;
			case R.id.action_sort_name:
			case R.id.action_sort_last_modified:
			case R.id.action_sort_type:
			case R.id.action_sort_size:
				// The preference is written only when the field changes, but the list reloads
				// either way.
				if (mSort != id) {
					mSort = id;
					mPreferences.edit().putInt(PREF_SORT, mSort).apply();
					getActivity().invalidateOptionsMenu();
				}
				reload();
				break;
			case R.id.action_sort_ascending:
			case R.id.action_sort_descending:
				if (mSortOrder != id) {
					mSortOrder = id;
					mPreferences.edit().putInt(PREF_SORT_ORDER, mSortOrder).apply();
					getActivity().invalidateOptionsMenu();
				}
				reload();
				break;
			case R.id.action_sort_group:
				if (mSortGroup != id) {
					mSortGroup = id;
					mPreferences.edit().putInt(PREF_SORT_GROUP, mSortGroup).apply();
				}
				reload();
				break;
			// Unknown ids return false so the caller can handle them.
			default:
				b = false;
		}
		return b;
	}

	protected abstract void onInitTab();

	protected abstract void onItemChecked(ActionMode mode);

	/**
	 * Returns no loader; concrete browsers override this to supply their own.
	 */
	@Override
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		return null;
	}
}
