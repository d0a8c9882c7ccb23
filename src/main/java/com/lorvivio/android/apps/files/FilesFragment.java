/*
 * Browses a local directory tree and runs file operations on the chosen entries. onCreate picks
 * the start directory from the launching intent's data, or from external storage. The loader lists
 * that directory, and onGetItemView draws each file in the current view mode. Navigation (open,
 * goTo, home, up) changes mDest and mUri together and reloads. onLoadFinished records each newly
 * shown directory in a back/forward history that onOperate and the options menu read. Operations
 * from the contextual action mode or the options menu go through onOperate, which mostly builds
 * intents for services, the clipboard or other apps; services answer through the registered
 * broadcast receiver and through FilesReceiver.
 */
package com.lorvivio.android.apps.files;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.dortador.lindamanager.R;
import com.lorvivio.android.Helper;
import com.lorvivio.android.app.AdapterFragment;
import com.lorvivio.android.app.DeleteDialogFragment;
import com.lorvivio.android.app.ProgressDialogFragment;
import com.lorvivio.android.app.RenameDialogFragment;
import com.lorvivio.android.apps.discoverer.config.MyConstants;
import com.lorvivio.android.apps.files.content.FilesLoader;
import com.lorvivio.android.apps.files.models.FileHistory;
import com.lorvivio.android.apps.files.models.FileViewHolder;
import com.lorvivio.android.apps.files.models.History;
import com.lorvivio.android.content.image.BitmapTask;
import com.lorvivio.android.content.image.ImageWorker;
import com.lorvivio.android.util.BitmapUtils;
import com.lorvivio.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Fields used below but not declared here, such as mDest, mUri, mList, mAdapter, mView and
 * mHistoryIndex, are inherited from VFSFragment and shared with its code.
 */
public class FilesFragment extends VFSFragment<File> implements MyConstants {
	/**
	 * FilesReceiver looks up the progress dialog by this tag, so whatever shows that dialog must
	 * register it under the same string.
	 */
	public static final String DIALOG_TAG_PROGRESS = "tag_progress";
	/**
	 * Non-null only while the contextual selection mode is open: set in onCreateActionMode,
	 * cleared in onDestroyActionMode, and finished by onCreateLoader so a selection does not
	 * outlive a reload.
	 */
	private ActionMode mActionMode;
	/**
	 * Host activity, told about the shown directory after every load; it stays null when the
	 * activity does not implement the interface, because the failed cast is only logged.
	 */
	private AdapterFragment.OnItemSelectedListener mOnItemSelectedListener;
	/**
	 * Entries up to mHistoryIndex form the path walked so far and entries after it form the
	 * forward stack; each entry keeps a directory plus the scroll position and pixel offset
	 * restored after a load.
	 */
	private LinkedList<FileHistory> mHistory = new LinkedList<FileHistory>();
	/**
	 * Decides whether the next finished load pushes a history entry; set from the "addHistory"
	 * loader argument and kept at its last value when a loader is created without arguments.
	 */
	private boolean isAddHistory = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnItemSelectedListener = (AdapterFragment.OnItemSelectedListener) activity;
		} catch (ClassCastException e) {
			Helper.loge(activity.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A directory passed as the intent's data wins; otherwise external storage is used and
		// mUri is built from it, so mDest and mUri always name the same directory.
		mUri = getActivity().getIntent().getData();
		mDest = FILE_EXTERNAL_STORAGE;
		if (mUri != null) {
			mDest = new File(mUri.getPath());
		} else {
			mUri = Uri.fromFile(mDest);
		}
		// Drives the list's multi-select mode: the title shows the selection count and menu items
		// act on all checked files.
		mMultiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
				mActionMode = mode;
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.fragment_files_context, menu);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
				Helper.logi("on prepare action mode");
				// The share item is looked up on every prepare and its provider kept in
				// mShareActionProvider, so the share case of onOperate can push a fresh share
				// intent each time the selection changes.
				MenuItem item = menu.findItem(com.lorvivio.android.R.id.action_item_share);
				if (item != null) {
					mShareActionProvider = (ShareActionProvider) item.getActionProvider();
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
						@Override
						public boolean onShareTargetSelected(ShareActionProvider source,
								Intent intent) {
							// Closes the selection mode once the user has picked a share target.
							mode.finish();
							return false;
						}
					});
				}
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				mActionMode = null;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// getSelectedItems is read before mode.finish(), because finishing the mode ends
				// the selection.
				onOperate(item.getItemId(), getSelectedItems());
				mode.finish();
				return true;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				Helper.logi("on item checked state changed");
				// The plural resource is chosen by the checked count and then formatted with it,
				// for example 3 selected rows give the "other" form filled with 3.
				final int checkedCount = mList.getCheckedItemCount();
				String str = getResources().getQuantityString(
						com.lorvivio.android.R.plurals.number_of_items_selected, checkedCount);
				mode.setTitle(String.format(str, checkedCount));
				// Updates which context items are visible and rebuilds the share intent for the
				// new selection.
				onItemChecked(mode);
			}

		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Five actions go to one receiver; it is unregistered in onDestroyView, so these two
		// callbacks must stay paired.
		IntentFilter intentFilter = new IntentFilter(MyConstants.ACTION_REFRESH);
		intentFilter.addAction(MyConstants.ACTION_FILE_COMPUTED);
		intentFilter.addAction(MyConstants.ACTION_FILE_EXISTS);
		intentFilter.addAction(MyConstants.ACTION_ALERT_DIALOG);
		intentFilter.addAction(MyConstants.ACTION_FILE_SERVICE_FINISHED);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public Loader<List<File>> onCreateLoader(int id, Bundle args) {
		Helper.loge("on create files loader");
		// A new load replaces the list contents, so an open selection mode is closed first.
		if (mActionMode != null) {
			mActionMode.finish();
		}
		if (args != null) {
			isAddHistory = args.getBoolean("addHistory");
		}
		return new FilesLoader(getActivity(), mDest, mShowHidden, mSort, mSortOrder, mSortGroup);
	}

	@Override
	public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
		super.onLoadFinished(loader, data);
		// Worked case: history [A, B, C] with index 0 (after going back to A), then opening D: the
		// index becomes 1, slot 1 becomes D and slots from 2 are cleared, giving [A, D]. When the
		// index reaches the list size, the entry is appended instead. New entries start at
		// position 0, offset 0.
		if (isAddHistory) {
			mHistoryIndex++;
			int size = mHistory.size();
			FileHistory history = new FileHistory(mDest, 0, 0);
			if (mHistoryIndex < size) {
				mHistory.set(mHistoryIndex, history);
				mHistory.subList(mHistoryIndex + 1, size).clear();
			} else {
				mHistory.add(history);
			}
		}
		// Restores the scroll saved by onOperate for the current entry, or the top when no history
		// exists yet.
		if (!mHistory.isEmpty()) {
			setSelection(mHistory.get(mHistoryIndex).position, mHistory.get(mHistoryIndex).offset);
		} else {
			setSelection(0, 0);
		}
		// The selected action-bar tab shows the label of the directory just loaded.
		getActivity().getActionBar().getSelectedTab()
				.setText(FileUtils.getLabel(mDest, getActivity()));
		// Tells the host activity which directory is now shown.
		mOnItemSelectedListener.onItemSelected(mUri, this);
	}

	@Override
	protected View onGetItemView(final File item, final int position, View convertView,
			ViewGroup parent) {
		FileViewHolder holder = null;
		boolean needInflate = true;
		// A recycled row carries its holder in its tag, set below whenever a row is inflated.
		if (convertView != null) {
			holder = (FileViewHolder) convertView.getTag();
			// 只能用resource来判断是否重复使用了convertView，因mView的改变会影响convertView的重复使用
			if (holder.resource != mAdapterResource) {
				needInflate = true;
			} else {
				needInflate = false;
			}
		}
		if (needInflate) {
			convertView = mInflater.inflate(mAdapterResource, parent, false);
			holder = new FileViewHolder();
			holder.resource = mAdapterResource;
			holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
			holder.title = (TextView) convertView.findViewById(android.R.id.title);
			// Date and size views are only looked up for the details layout; in other modes they
			// stay null and only the details case below writes them.
			if (mView == com.lorvivio.android.R.id.action_view_details) {
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.size = (TextView) convertView.findViewById(R.id.size);
			}
			// Section header and divider exist only in the list and details layouts, which are
			// also the only modes the section logic at the end touches.
			switch (mView) {
			case com.lorvivio.android.R.id.action_view_list:
			case com.lorvivio.android.R.id.action_view_details:
				holder.header = convertView.findViewById(com.lorvivio.android.R.id.section_header);
				holder.header_title = (TextView) convertView.findViewById(com.lorvivio.android.R.id.header_title);
				holder.divider = convertView.findViewById(com.lorvivio.android.R.id.list_divider);
			}
			convertView.setTag(holder);
		}
		holder.title.setText(item.getName());
		// Hidden files get alpha 0x99 (153 of 255, about 60% opaque); the else branch resets
		// recycled rows to fully opaque.
		if (item.isHidden()) {
			holder.icon.setAlpha(0x99);
		} else {
			holder.icon.setAlpha(0xff);
		}
		((ViewGroup) convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		switch (mView) {
		case com.lorvivio.android.R.id.action_view_thumbnails:
			// Thumbnail mode sizes its grid from a 200-pixel target cell plus the column margin.
			final int mImageThumbSize = 200;
			final int mImageThumbSpacing = getResources().getDimensionPixelSize(
					R.dimen.column_item_margin);
			// Calculate ideal number of columns
			int numColumns = (int) Math.floor(mGridView.getWidth()
					/ (mImageThumbSize + mImageThumbSpacing));
			// Integer division already truncates, so floor adds nothing: a 1080-pixel grid with
			// 16-pixel spacing gives 1080 / 216 = 5 columns and 1080 / 5 - 16 = 200 pixels per
			// column. A grid narrower than one cell gives 0 and is skipped.
			if (numColumns > 0) {
				int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
			}
			// The extension is lower-cased with the English locale, so matching ignores case and
			// does not depend on the device language.
			String extension = FilenameUtils.getExtension(item.getName()).toLowerCase(Locale.ENGLISH);
			if (IMAGE_EXTENSIONS.contains(extension) || VIDEO_EXTENSIONS.contains(extension)) {
				// Image and video files get a 96 by 96 thumbnail through ImageWorker; onParse
				// works out the extension again from the file it receives and returns null when it
				// is neither. All other files use the generic icon from getIcon.
				ImageWorker.loadImage(getActivity(), Uri.fromFile(item), holder.icon, 96, 96,
						new BitmapTask(holder.icon) {
							@Override
							protected Bitmap onParse(File file) {
								Bitmap thumbnail = null;
								String extension = FilenameUtils.getExtension(file.getName())
										.toLowerCase(Locale.ENGLISH);
								if (IMAGE_EXTENSIONS.contains(extension)) {
									thumbnail = BitmapUtils.getImageThumbnail(
											file.getAbsolutePath(), mWidth, mHeight, false);
								} else if (VIDEO_EXTENSIONS.contains(extension)) {
									thumbnail = BitmapUtils.getVideoThumbnail(
											file.getAbsolutePath(), mWidth, mHeight,
											Thumbnails.MINI_KIND);
								}
								return thumbnail;
							}
						}, null);
			} else {
				holder.icon.setImageDrawable(getIcon(item));
			}
			break;
		case com.lorvivio.android.R.id.action_view_list:
		case R.id.action_view_icons:
			holder.icon.setImageDrawable(getIcon(item));
			break;
		case com.lorvivio.android.R.id.action_view_details:
			holder.icon.setImageDrawable(getIcon(item));
			// Shows month/day/year with 12-hour time and an AM/PM marker.
			holder.date.setText(DateFormat.format("M/d/yyyy h:mm AA", item.lastModified()));
			if (item.isDirectory()) {
				// File.list() returns null when the directory cannot be read, which shows as
				// unknown; otherwise the entry count is shown, for example "12 item", hidden
				// entries included.
				if (item.list() == null) {
					holder.size.setText(android.R.string.unknownName);
				} else {
					holder.size.setText(item.list().length + " item");
				}
			} else {
				// Regular files show a human-readable size from Formatter, which scales to the
				// unit that fits.
				holder.size.setText(Formatter.formatFileSize(getActivity(), item.length()));
			}
			break;
		}
		// The first row of each adapter section shows the section title as a header. The second
		// check then sets the divider either way, so its result is the one that remains: with
		// sections starting at 0 and 5, row 4 is one before the next section's start and loses its
		// divider.
		switch (mView) {
		case com.lorvivio.android.R.id.action_view_list:
		case com.lorvivio.android.R.id.action_view_details:
			int section = mAdapter.getSectionForPosition(position);
			if (mAdapter.getPositionForSection(section) == position) {
				String title = (String) mAdapter.getSections()[section];
				holder.header_title.setText(title);
				holder.header.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.header.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			}
			// 最后一个不需要显示
			if (mAdapter.getPositionForSection(section + 1) - 1 == position) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;
	}

	/**
	 * Each service outcome is turned into UI here; this receiver is registered and unregistered by
	 * the lifecycle methods above.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("Manager", "action " + action);
			// A plain refresh request and a finished service run both reload the current
			// directory.
			if (action.equals(MyConstants.ACTION_REFRESH)) {
				onOperate(R.id.action_view_refresh);
			} else if (action.equals(MyConstants.ACTION_FILE_SERVICE_FINISHED)) {
				onOperate(R.id.action_view_refresh);
			} else if (action.equals(MyConstants.ACTION_FILE_EXISTS)) {
				// Conflict dialog: unlock receives 1 for yes, 2 for all and 0 for no, and also 0
				// when the dialog is cancelled, so dismissing it counts as no.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.replace)
						.setMessage(intent.getExtras().getString("error"))
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										FileService.unlock(1);
									}
								})
						.setNeutralButton(R.string.all, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FileService.unlock(2);
							}
						})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										FileService.unlock(0);
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										FileService.unlock(0);
									}
								}).show();
			} else if (action.equals(MyConstants.ACTION_ALERT_DIALOG)) {
				String message = "";
				// A broadcast without extras still shows a dialog, with a fixed fallback message.
				if (intent.getExtras() == null) {
					message = "Unknown Error";
				} else {
					message = intent.getExtras().getString("error");
				}
				new AlertDialog.Builder(getActivity())
						.setTitle("info")
						.setMessage(message)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			} else if (action.equals(MyConstants.ACTION_FILE_COMPUTED)) {
				// Shows the static counters of FileService, which the compute request from
				// action_item_properties is meant to fill, each size given both formatted and as a
				// raw byte count.
				new AlertDialog.Builder(getActivity())
						.setTitle(com.lorvivio.android.R.string.properties)
						.setMessage(
								"\nfile : " + FileService.fileCount + "\nfolder : "
										+ FileService.directoryCount
										+ "\nsize : "
										+ Formatter.formatFileSize(getActivity(), FileService.size)
										+ " ("
										+ FileService.size
										+ " bytes)\nused size : "
										+ Formatter.formatFileSize(getActivity(),
												FileService.usedSize) + " ("
										+ FileService.usedSize + " bytes)")
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_files, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Paste is enabled only when the first clipboard item holds an intent, which the cut and
		// copy cases put there; when enabled it is pinned to the action bar.
		MenuItem pasteItem = menu.findItem(com.lorvivio.android.R.id.action_edit_paste);
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
				Context.CLIPBOARD_SERVICE);
		pasteItem
				.setEnabled(clipboard.hasPrimaryClip()
						&& clipboard.getPrimaryClip().getItemAt(0).getIntent() != null);
		if (pasteItem.isEnabled()) {
			pasteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			pasteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		// Back, forward and up are enabled from the history position and the current URI, which
		// keeps goTo inside the list bounds.
		menu.findItem(com.lorvivio.android.R.id.action_history_back).setEnabled(History.canBack(mHistoryIndex));
		menu.findItem(com.lorvivio.android.R.id.action_history_forward).setEnabled(
				History.canForward(mHistoryIndex, mHistory.size()));
		menu.findItem(com.lorvivio.android.R.id.action_history_up).setEnabled(FileHistory.canUp(mUri));
	}

	@Override
	protected boolean onOperate(int id, ArrayList<File> items) {
		Helper.logi("onOperate: " + id);
		// Before any operation the current entry saves the first visible position and, for a
		// ListView only, the top of the first row after the header views; an empty list has no
		// rows to measure.
		if (!mAdapter.isEmpty()) {
			mHistory.get(mHistoryIndex).position = mList.getFirstVisiblePosition();
			if (mList instanceof ListView) {
				mHistory.get(mHistoryIndex).offset = mList
						.getChildAt(((ListView) mList).getHeaderViewsCount()).getTop();
			}
		}
		boolean result = true;
		Intent intent = null;
		switch (id) {
		case android.R.id.home:
			// Home while already at external storage refreshes instead of navigating.
			if (FILE_EXTERNAL_STORAGE.equals(mDest)) {
				onOperate(R.id.action_view_refresh, items);
			} else {
				open(FILE_EXTERNAL_STORAGE);
			}
			break;
		case R.id.action_item_open:
			// Each file is opened in turn; with several directories, mDest ends at the last one.
			for (File file : items) {
				open(file);
			}
			break;
		case com.lorvivio.android.R.id.action_item_open_with:
			for (File file : items) {
				// One chooser is started per file, with the MIME type guessed from its name.
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(file.getName()));
				startActivitySafely(Intent.createChooser(intent,
						getText(com.lorvivio.android.R.string.open_with)));
			}
			break;
		case com.lorvivio.android.R.id.action_item_delete:
			// The service intent, with a FilesReceiver on a Handler for the calling thread's
			// looper for progress, is handed to the confirmation dialog rather than started here.
			intent = new Intent(getActivity(), FilesService.class);
			intent.putExtra(FilesService.EXTRA_FILES, items);
			intent.putExtra(FilesService.EXTRA_RESULT_RECEIVER,
					new FilesReceiver(new Handler()));
			DeleteDialogFragment newFragment = DeleteDialogFragment.newInstance(
					getString(com.lorvivio.android.R.string.delete), intent);
			newFragment.show(getFragmentManager(), "dialog");
			break;
		case com.lorvivio.android.R.id.action_item_share:
			// More than one file uses SEND_MULTIPLE with a wildcard type; one file uses SEND with
			// the guessed MIME type and its name as subject; none leaves the intent null. Both set
			// the read-permission grant flag on the intent.
			int size = items.size();
			if (size > 1) {
				intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType("*/*");
				ArrayList<Parcelable> uris = new ArrayList<Parcelable>();
				for (File file : items) {
					uris.add(Uri.fromFile(file));
				}
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).setFlags(
						Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else if (size == 1) {
				intent = new Intent(Intent.ACTION_SEND);
				File file = items.get(0);
				String filename = file.getName();
				intent.setType(FileUtils.getMimeType(filename))
						.putExtra(Intent.EXTRA_SUBJECT, filename)
						.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
						.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			if (mShareActionProvider != null) {
				mShareActionProvider.setShareIntent(intent);
			}
			break;
		case com.lorvivio.android.R.id.action_item_rename:
			intent = new Intent(getActivity(), FilesService.class);
			intent.putExtra(FilesService.EXTRA_FILES, items);
			intent.putExtra(FilesService.EXTRA_RESULT_RECEIVER,
					new FilesReceiver(new Handler()));
			RenameDialogFragment renameFragment = RenameDialogFragment.newInstance(
					getString(com.lorvivio.android.R.string.rename), intent);
			renameFragment.show(getFragmentManager(), "dialog");
			break;
		case com.lorvivio.android.R.id.action_item_create_new_folder:
			// The folder name comes from FileUtils.newFile; on success the list reloads and a
			// message is posted, on failure an error dialog is shown.
			File dest = FileUtils.newFile(mDest, getString(com.lorvivio.android.R.string.new_folder),
					com.lorvivio.android.R.id.action_item_create_new_folder);
			if (dest.mkdirs()) {
				onOperate(R.id.action_view_refresh);
				postError(dest.getName() + "created");
			} else {
				new AlertDialog.Builder(getActivity()).setTitle("Error")
						.setMessage("Create new folder Failed")
						.setPositiveButton(android.R.string.ok, null).show();
			}
			break;
		case com.lorvivio.android.R.id.action_item_create_shortcut:
			for (File file : items) {
				// Each file becomes a launcher shortcut broadcast: folders use a fixed folder icon
				// resource, files use the bitmap from getIcon, and the shortcut opens the file
				// through this activity's component.
				intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				if (file.isDirectory()) {
					intent.putExtra(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(getActivity(),
									R.drawable.ic_launcher_folder));
				} else {
					intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
							((BitmapDrawable) getIcon(file)).getBitmap());
				}
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, file.getName()).putExtra(
						Intent.EXTRA_SHORTCUT_INTENT,
						FileUtils.getOpenIntent(file, getActivity().getComponentName()));
				getActivity().sendBroadcast(intent);
			}
			// The toast counts the requested files, not confirmed shortcuts.
			Toast.makeText(getActivity(), items.size() + " shortcut created", Toast.LENGTH_SHORT)
					.show();
			break;
		case com.lorvivio.android.R.id.action_item_properties:
			// Only starts the size computation; the totals are shown later by the
			// ACTION_FILE_COMPUTED branch of mReceiver.
			intent = new Intent(getActivity(), FileService.class);
			intent.setAction(MyConstants.ACTION_COMPUTE);
			intent.putExtra(FilesService.EXTRA_FILES, items);
			getActivity().startService(intent);
			break;
		case com.lorvivio.android.R.id.action_edit_cut:
		case com.lorvivio.android.R.id.action_edit_copy:
			// Cut and copy do not touch any file: the file list and the chosen action id are
			// stored as a clipboard intent, and the menu is invalidated so paste becomes enabled.
			intent = new Intent(getActivity(), FileService.class);
			intent.putExtra(FilesService.EXTRA_FILES, items);
			intent.putExtra("action", id);
			ClipData clip = ClipData.newIntent("Intent", intent);
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
					Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(clip);
			getActivity().invalidateOptionsMenu();
			break;
		case com.lorvivio.android.R.id.action_edit_paste:
			clipboard = (ClipboardManager) getActivity().getSystemService(
					Context.CLIPBOARD_SERVICE);
			// Paste reuses the stored intent with the current directory as its destination; a
			// missing action id counts as copy. The clipboard is left as it was.
			intent = clipboard.getPrimaryClip().getItemAt(0).getIntent();
			if (intent != null) {
				intent.setData(mUri);
				switch (intent.getIntExtra("action", com.lorvivio.android.R.id.action_edit_copy)) {
				case com.lorvivio.android.R.id.action_edit_cut:
					intent.setAction(MyConstants.ACTION_MOVE);
					break;
				case com.lorvivio.android.R.id.action_edit_copy:
					intent.setAction(MyConstants.ACTION_COPY);
					break;
				}
				getActivity().startService(intent);
			} else {
				Helper.loge("Paste intent is null");
			}
			break;
		case R.id.action_view_refresh:
			// An explicit refresh resets the saved scroll of the current entry to the top.
			History history = mHistory.get(mHistoryIndex);
			history.position = 0;
			history.offset = 0;
			reload();
			break;
		case com.lorvivio.android.R.id.action_history_back:
			// Back and forward only move the index; the history list itself is left as it is.
			goTo(mHistoryIndex - 1);
			break;
		case com.lorvivio.android.R.id.action_history_forward:
			goTo(mHistoryIndex + 1);
			break;
		case com.lorvivio.android.R.id.action_history_up:
			// A directory with no parent yields null, which open reports as an error.
			open(mDest.getParentFile());
			break;
		// Compress and extract both send the selected files with the current directory as data.
		case R.id.action_file_add_to_zip:
			intent = new Intent(getActivity(), FileService.class);
			intent.setAction(MyConstants.ACTION_COMPRESS);
			intent.setData(mUri);
			intent.putExtra(FilesService.EXTRA_FILES, items);
			getActivity().startService(intent);
			break;
		case R.id.action_file_extract:
			intent = new Intent(getActivity(), FileService.class);
			intent.setAction(MyConstants.ACTION_EXTRACT);
			intent.setData(mUri);
			intent.putExtra(FilesService.EXTRA_FILES, items);
			getActivity().startService(intent);
			break;
		default:
			// Ids not handled here, such as view and sort choices, go to VFSFragment.
			result = super.onOperate(id, items);
		}
		return result;
	}

	/**
	 * Opens the given files the same way the open menu item does.
	 */
	public void load(ArrayList<File> items) {
		onOperate(R.id.action_item_open, items);
	}

	@Override
	protected void onItemChecked(ActionMode mode) {
		// Extract is offered only for a single .zip file, and add-to-zip is hidden exactly when
		// extract is shown; open-with needs a single regular file. The share intent is rebuilt on
		// every selection change.
		boolean extract = false;
		boolean openWith = false;
		List<File> items = getSelectedItems();
		if (items.size() == 1) {
			File file = items.get(0);
			String extension = FilenameUtils.getExtension(file.getName())
					.toLowerCase(Locale.ENGLISH);
			if ("zip".equals(extension)) {
				extract = true;
			}
			openWith = file.isFile();
		}
		Menu menu = mode.getMenu();
		menu.findItem(com.lorvivio.android.R.id.action_item_open_with).setVisible(openWith);
		menu.findItem(R.id.action_file_add_to_zip).setVisible(!extract);
		menu.findItem(R.id.action_file_extract).setVisible(extract);
		onOperate(com.lorvivio.android.R.id.action_item_share, getSelectedItems());
	}

	@Override
	protected void onInitTab() {
		// The host activity must implement ActionBar.TabListener, otherwise the cast throws.
		ActionBar bar = getActivity().getActionBar();
		bar.addTab(bar.newTab().setText(FileUtils.getLabel(mDest, getActivity()))
				.setTabListener((ActionBar.TabListener) getActivity()), true);
	}

	/**
	 * Moves to an existing history entry and points mDest and mUri at its directory; the caller
	 * must pass an index inside mHistory.
	 */
	private void goTo(int position) {
		mHistoryIndex = position;
		mDest = mHistory.get(position).directory;
		mUri = Uri.fromFile(mDest);
		reload();
	}

	/**
	 * A null or missing file only posts and logs an error. A directory becomes the new location
	 * and is reloaded; any other file is launched through its open intent.
	 */
	private void open(File file) {
		if (file == null || !file.exists()) {
			String path = file == null ? "null" : file.getAbsolutePath();
			postError(path + " not exists");
			Helper.loge(path + " not exists");
			return;
		}
		if (file.isDirectory()) {
			mDest = file;
			mUri = Uri.fromFile(mDest);
			reload(true);
		} else {
			Intent intent = FileUtils.getOpenIntent(file, null);
			startActivitySafely(intent);
		}
	}

	/**
	 * Receives callbacks from the file service for requests built by the delete and rename cases;
	 * every result code touches the dialog registered under DIALOG_TAG_PROGRESS.
	 */
	public class FilesReceiver extends ResultReceiver {

		public static final String RESULT_MESSAGE = "message";
		public static final String RESULT_PROGRESS = "progress";
		public static final String RESULT_MAX = "max";

		public FilesReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			// STATUS_SUCCESS and STATUS_ERROR both refresh the list and close the progress dialog.
			case FilesService.STATUS_SUCCESS:
				onOperate(R.id.action_view_refresh);
				DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(
						DIALOG_TAG_PROGRESS);
				fragment.dismiss();
				break;
			case FilesService.STATUS_ERROR:
				onOperate(R.id.action_view_refresh);
				fragment = (DialogFragment) getFragmentManager().findFragmentByTag(
						DIALOG_TAG_PROGRESS);
				fragment.dismiss();
				break;
			case FilesService.UPDATE_PROGRESS:
				// progress update from the service
				int max = resultData.getInt(RESULT_MAX);
				int progress = resultData.getInt(RESULT_PROGRESS);
				fragment = (DialogFragment) getFragmentManager().findFragmentByTag(
						DIALOG_TAG_PROGRESS);
				if (fragment != null) {
					ProgressDialog pd = ((ProgressDialogFragment) fragment).getProgressDialog();
					String format = getResources().getString(R.string.progress_dd);
					// The number format gets already formatted text, for example progress 3 and
					// max 10 filled into the progress_dd string.
					pd.setProgressNumberFormat(String.format(format, progress, max));
					pd.setMessage(resultData.getCharSequence(RESULT_MESSAGE));
					pd.setMax(max);
					pd.setProgress(progress);
				}
				break;
			}
		}

	}

}
