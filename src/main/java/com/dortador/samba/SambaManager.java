package com.dortador.samba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dortador.lindamanager.R;
import com.lorvivio.android.apps.discoverer.config.MyConstants;
import com.lorvivio.android.apps.files.models.FileViewHolder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * mList, mAdapter, mView and mResource are not declared here, so they come from FileActivity,
 * which this class relies on for the list widget and row layout.
 */
public class SambaManager extends FileActivity<SmbFile> implements MyConstants {
	private ImageButton btnBack, btnForward, btnHome, btnUp;
	private Button btnGo, btnViews, btnSortBy;
	private ToggleButton btnMultiselect;
	/**
	 * isBackOrForwardOrRefresh is a one-shot flag. goTo sets it, and list() clears it instead of
	 * recording a new history entry.
	 */
	private boolean canBack, canForward, isBackOrForwardOrRefresh, canUp,
			canGo;
	/**
	 * Index into mHistory of the directory on screen. onCreate sets it to -1, so the first
	 * successful listing makes it 0.
	 */
	private int currentDirectoryId;
	private ArrayList<SmbFileHistory> mHistory = new ArrayList<SmbFileHistory>();
	/**
	 * Static and shared with other classes. mEntries backs the adapter and always holds all
	 * directories followed by all files of the current listing.
	 */
	public static ArrayList<SmbFile> mEntries = new ArrayList<SmbFile>(),
			mDirectories = new ArrayList<SmbFile>(), mFiles = new ArrayList<SmbFile>();
	public static SmbFile currentDirectory;
	private LinkedList<SmbFile> mParents = new LinkedList<SmbFile>();
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	private ProgressDialog mProgressDialog;
	/**
	 * SHOW_PROGRESS is used both as a handler message code and as a dialog id. LOGIN and RETRY are
	 * used the same way.
	 */
	public static final int SHOW_PROGRESS = 1000, UPDATE_PROGRESS = 500;
	private static final int LOGIN = 4000, UPDATE_HOST = 2000, RETRY = 8000;
	private HorizontalScrollView mGeneral;
	private LinearLayout mAddress;
	public static int mSortBy = 2;
	public static boolean isAscending = true;
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	private static boolean canMultiselect, canShowAddress, canShowGeneral;
	/**
	 * Registered in onCreate for four actions and unregistered in onDestroy. It runs on the main
	 * thread, so it may show dialogs directly.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("Manager", "action " + action);
			if (action.equals(MyConstants.ACTION_REFRESH)) {
				// Removes the progress dialog before relisting, so a finished operation leaves no
				// stale dialog.
				removeDialog(SHOW_PROGRESS);
				refresh();
			} else if (action.equals(MyConstants.ACTION_FILE_EXISTS))
				new AlertDialog.Builder(SambaManager.this)
						.setTitle(R.string.replace)
						.setMessage(intent.getExtras().getString("error"))
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SmbFileService.unlock(1);
									}
								})
						.setNeutralButton(R.string.all,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SmbFileService.unlock(2);
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SmbFileService.unlock(0);
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										SmbFileService.unlock(0);
									}
								}).show();
			else if (action.equals(MyConstants.ACTION_ALERT_DIALOG)) {
				String error;
				// A broadcast with no extras still shows a dialog, with a generic text in place of
				// the missing "error" string.
				if (intent.getExtras() == null)
					error = "Unknown Error";
				else
					error = intent.getExtras().getString("error");
				new AlertDialog.Builder(SambaManager.this)
						.setMessage(error)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(android.R.string.ok, null).show();
			} else if (action.equals(MyConstants.ACTION_FILE_COMPUTED)) {
				removeDialog(SHOW_PROGRESS);
				// Reads the counters SmbFileService left in its static fields. Sizes are shown
				// both formatted and as raw bytes.
				new AlertDialog.Builder(SambaManager.this)
						.setTitle(com.lorvivio.android.R.string.properties)
						.setMessage(
								"\nfile : " + SmbFileService.fileCount
										+ "\nfolder : "
										+ SmbFileService.directoryCount
										+ "\nsize : "
										+ Formatter.formatFileSize(
												SambaManager.this,
												SmbFileService.size) + " ("
										+ SmbFileService.size + " bytes)"
										+ "\nused size : "
										+ Formatter.formatFileSize(
												SambaManager.this,
												SmbFileService.usedSize) + " ("
										+ SmbFileService.usedSize + " bytes)")
						.setPositiveButton(android.R.string.ok, null).show();
			}
		}
	};
	/**
	 * Created on the main thread, so its messages run there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				// The dialog is shown only while the service reports STATE_RUN. If the service has
				// already finished, the message is dropped.
				switch (SmbFileService.getState()) {
				case STATE_RUN:
					showDialog(SHOW_PROGRESS);
					break;
				}
				break;
			case UPDATE_PROGRESS:
				switch (SmbFileService.getState()) {
				case STATE_RUN:
					mProgressDialog.setMessage(SmbFileService.getName());
					mProgressDialog.setProgress(SmbFileService.getCurrent());
					// keep polling the service while it is running
					Message message = mHandler.obtainMessage(UPDATE_PROGRESS);
					// Removing pending polls first keeps at most one UPDATE_PROGRESS in the queue.
					// Polling stops by itself once the state is no longer STATE_RUN.
					mHandler.removeMessages(UPDATE_PROGRESS);
					mHandler.sendMessageDelayed(message, 500);
					break;
				}
				break;
			// Sent when connecting fails. It tells the user and shows the login dialog again.
			case RETRY:
				Toast.makeText(SambaManager.this, "Can not connect, please try again",
						Toast.LENGTH_LONG).show();
				showDialog(LOGIN);
				break;
			case UPDATE_HOST:
				// Only redraws rows from mEntries. It does not relist.
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * Browser-style history that also trims forward entries. Example: history [A,B,C],
	 * currentDirectoryId 0 after going back twice, then D is opened. tag is 1 and size is 3, so
	 * index 1 becomes D and index 2 is cleared, giving [A,D]. When tag equals size, the new entry
	 * is appended. New entries start at position 0 and top 0.
	 */
	private void setHistory(SmbFile directory) {
		int tag = ++currentDirectoryId;
		int size = mHistory.size();
		if (tag < size) {
			mHistory.set(tag, new SmbFileHistory(directory, 0, 0));
			mHistory.subList(tag + 1, size).clear();
		} else {
			mHistory.add(new SmbFileHistory(directory, 0, 0));
		}
	}
	
	/**
	 * The flag stops list() from recording this move as a new entry. position must be a valid
	 * mHistory index. Back and forward rely on their buttons being disabled at either end.
	 */
	private void goTo(int position) {
		currentDirectoryId = position;
		isBackOrForwardOrRefresh = true;
		open(mHistory.get(position).getDirectory());
	}

	/**
	 * Resets the saved scroll state to the top before listing currentDirectory again.
	 */
	private void refresh() {
		mHistory.get(currentDirectoryId).setPosition(0);
		mHistory.get(currentDirectoryId).setTop(0);
		open(currentDirectory);
	}

	private void select(SmbFile file) {
		SmbFileModel.selections.add(file);
	}

	private void unselect(SmbFile file) {
		SmbFileModel.selections.remove(file);
	}

	private void unselectAll() {
		SmbFileModel.selections.clear();
	}

	private void selectAll() {
		// Clearing first means entries from other directories do not stay selected.
		unselectAll();
		SmbFileModel.selections.addAll(mEntries);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			operate(v.getId());
		}
	};

	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	private void initToolBar() {
		btnBack.setOnClickListener(mClickListener);
		btnBack.setOnLongClickListener(mLongClickListener);
		btnForward.setOnClickListener(mClickListener);
		btnForward.setOnLongClickListener(mLongClickListener);
		btnHome.setOnClickListener(mClickListener);
		btnUp.setOnClickListener(mClickListener);
		btnUp.setOnLongClickListener(mLongClickListener);
	}

	/**
	 * Any SmbException from listFiles or isDirectory propagates to open(). It is thrown before
	 * history, the buttons or the adapter change, so a failed listing leaves them as they were.
	 * isDirectory may query the server for each entry.
	 */
	private void list(SmbFile directory) throws SmbException {
		mDirectories.clear();
		mFiles.clear();
		for (SmbFile file : directory.listFiles())
			if (file.isDirectory())
				mDirectories.add(file);
			else
				mFiles.add(file);
		mEntries.clear();
		mEntries.addAll(mDirectories);
		mEntries.addAll(mFiles);
		// Example: history size 3 and currentDirectoryId 1 give canBack true and canForward true
		// (1 < 2). At index 2, canForward is false.
		if (isBackOrForwardOrRefresh)
			isBackOrForwardOrRefresh = false;
		else
			setHistory(directory);
		canBack = (currentDirectoryId > 0);
		btnBack.setEnabled(canBack);
		btnBack.setFocusable(canBack);
		canForward = !(currentDirectoryId >= mHistory.size() - 1);
		btnForward.setEnabled(canForward);
		btnForward.setFocusable(canForward);
		// The adapter is created once, on the first listing, and setView attaches it. Later
		// listings set it on mList again so the widget reloads from the new mEntries.
		if (mAdapter == null) {
			mAdapter = new SambaAdapter(this);
			setView();
		} else
			mList.setAdapter(mAdapter);
	}

	private void updateList(boolean invalidated) {
		// The invalidated path saves mEntries.size(), one past the last index, as the position. It
		// resets the top offset to 0 and applies both through setSelection.
		if (invalidated) {
			mAdapter.notifyDataSetInvalidated();
			mHistory.get(currentDirectoryId).setPosition(mEntries.size());
			mHistory.get(currentDirectoryId).setTop(0);
			setSelection();
		} else
			mAdapter.notifyDataSetChanged();
	}

	private void setSelection() {
		// Only ListView can restore a pixel offset with setSelectionFromTop. Other AbsListView
		// types get the saved position alone.
		if (mList instanceof ListView) {
			Log.v("Manager", "current directory id " + currentDirectoryId);
			Log.v("Manager", "position " + mHistory.get(currentDirectoryId).getPosition());
			Log.v("Manager", "top " + mHistory.get(currentDirectoryId).getTop());
			((ListView) mList).setSelectionFromTop(
					mHistory.get(currentDirectoryId).getPosition(),
					mHistory.get(currentDirectoryId).getTop());
		} else
			mList.setSelection(mHistory.get(currentDirectoryId).getPosition());
	}

	private void open(SmbFile file) {
		try {
			// A null file, a missing file or a non-directory is ignored without a message. Only
			// SmbException shows a toast.
			if (file != null && file.exists() && file.isDirectory()) {
				// currentDirectory and the cleared selection are updated before list() runs, so
				// they keep their new state even if listing throws.
				currentDirectory = file;
				canBack = true;
				unselectAll();
				list(file);
			}
		} catch (SmbException e) {
			Log.v("Manager", e.toString());
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void setVisible(MenuItem item, boolean flag) {
		// Disabling as well as hiding keeps the item from acting through a shortcut.
		item.setEnabled(flag);
		item.setVisible(flag);
	}

	/**
	 * Starts SmbFileService with the given action and queues SHOW_PROGRESS with no delay. The
	 * dialog check therefore runs after the current message and sees the service state at that
	 * time. Removing the pending message first avoids showing the dialog twice.
	 */
	private void startFileService(String action) {
		Intent intent = new Intent(this, SmbFileService.class);
		intent.setAction(action);
		startService(intent);
		Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendMessageDelayed(msg, 0);
	}

	/**
	 * Shared dispatcher for toolbar clicks and context menu items, keyed by view or menu id.
	 */
	private void operate(int id) {
		switch (id) {
		case R.id.back:
			goTo(currentDirectoryId - 1);
			break;
		case R.id.forward:
			goTo(currentDirectoryId + 1);
			break;
		case android.R.id.selectAll:
			if (!mEntries.isEmpty()) {
				// Selecting everything also switches the multiselect toggle on, so later single
				// taps add to the selection instead of replacing it.
				if (!canMultiselect) {
					canMultiselect = true;
					btnMultiselect.setChecked(true);
				}
				selectAll();
				updateList(false);
			}
			break;
		case R.id.action_item_open:
			// Several selected items open a chooser dialog, one is opened directly, and none does
			// nothing. open() ignores entries that are not directories.
			if (SmbFileModel.selections.size() > 1)
				showDialog(R.id.action_item_open);
			else if (SmbFileModel.selections.size() == 1)
				open(SmbFileModel.selections.iterator().next());
			break;
		case com.lorvivio.android.R.id.action_item_delete:
			showDialog(id);
			break;
		case com.lorvivio.android.R.id.action_edit_invert_selection:
			// Example: entries A, B, C with {A} selected become {B,C}. An all-selected list
			// becomes empty and an empty selection becomes all. More than one selected item turns
			// multiselect on.
			if (SmbFileModel.selections.size() == mEntries.size())
				unselectAll();
			else if (SmbFileModel.selections.isEmpty())
				selectAll();
			else
				for (SmbFile file : mEntries)
					if (SmbFileModel.selections.contains(file))
						SmbFileModel.selections.remove(file);
					else
						SmbFileModel.selections.add(file);
			if (SmbFileModel.selections.size() > 1 && !canMultiselect) {
				canMultiselect = true;
				btnMultiselect.setChecked(true);
			}
			updateList(false);
			break;
		case R.id.action_help:
			new AlertDialog.Builder(this)
					.setTitle("Help")
					.setMessage(
							"The best file manager : FileManager\nMore info please visit \nhttp://www.filemanager.example\n\nI do not want to tell you how to use, it's like pc\n\nSome tips:\n try long press back/forword/up button, power navigate\n try long press sort by, change Ascending/Descending\n\nAny question, email to support@filemanager.example")
					.setPositiveButton(android.R.string.ok, null).show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Connecting and listing a share run on this thread, so it may use the network.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
		setContentView(R.layout.navbar);
		mGeneral = (HorizontalScrollView) findViewById(R.id.navbuttons);
		mAddress = (LinearLayout) findViewById(R.id.uribar_focused);
		btnBack = (ImageButton) findViewById(R.id.back);
		btnForward = (ImageButton) findViewById(R.id.forward);
		btnHome = (ImageButton) findViewById(R.id.home);
		btnUp = (ImageButton) findViewById(R.id.action_history_up);
		btnGo = (Button) findViewById(R.id.go);
		btnViews = (Button) findViewById(R.id.views);
		btnSortBy = (Button) findViewById(R.id.action_sort);
		btnMultiselect = (ToggleButton) findViewById(R.id.multiselect);
		mList = (AbsListView) findViewById(android.R.id.list);
		// -1 makes the first setHistory call land on index 0.
		currentDirectoryId = -1;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		isAscending = sp.getBoolean("pref_demo_manager_sort_by_ascending_key",
				true);
		mView = sp.getInt("pref_demo_manager_view_key", 2);
		mSortBy = sp.getInt("pref_demo_manager_sort_by_key", 2);
		canShowGeneral = sp.getBoolean("pref_show_general_key", true);
		canShowAddress = sp.getBoolean("pref_show_address_key", true);
		// The address bar, home, up, sort and view buttons are hidden, so only back, forward and
		// multiselect are reachable from the toolbar.
		mAddress.setVisibility(View.GONE);
		initToolBar();
		btnHome.setVisibility(View.GONE);
		btnUp.setVisibility(View.GONE);
		btnSortBy.setVisibility(View.GONE);
		btnViews.setVisibility(View.GONE);
		// Nothing is listed until the login dialog connects successfully and calls open().
		showDialog(LOGIN);
		IntentFilter intentFilter = new IntentFilter(MyConstants.ACTION_REFRESH);
		intentFilter.addAction(MyConstants.ACTION_FILE_COMPUTED);
		intentFilter.addAction(MyConstants.ACTION_FILE_EXISTS);
		intentFilter.addAction(MyConstants.ACTION_ALERT_DIALOG);
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selection set is static and would outlive this activity, so it is emptied here.
		unselectAll();
		unregisterReceiver(mReceiver);
	}

	/**
	 * The framework calls this once per id and caches the result. onPrepareDialog removes some ids
	 * so they are rebuilt with current data.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHOW_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
			// The title is chosen from the action the service is running. An action that matches
			// none of these leaves the dialog without a title.
			if (SmbFileService.getAction().equals(Intent.ACTION_DELETE)) {
				mProgressDialog.setTitle(com.lorvivio.android.R.string.delete);
			} else if (SmbFileService.getAction().equals(MyConstants.ACTION_MOVE)) {
				mProgressDialog.setTitle(com.lorvivio.android.R.string.move);
			} else if (SmbFileService.getAction().equals(MyConstants.ACTION_COPY)) {
				mProgressDialog.setTitle(android.R.string.copy);
			} else if (SmbFileService.getAction().equals(MyConstants.ACTION_EXTRACT)) {
				mProgressDialog.setTitle(R.string.extract);
			} else if (SmbFileService.getAction().equals(MyConstants.ACTION_COMPRESS)) {
				mProgressDialog.setTitle(R.string.compress);
			}
			mProgressDialog.setMessage(getText(android.R.string.unknownName));
			// Cancel stops the whole service. The dialog itself cannot be dismissed by back
			// (setCancelable(false)).
			mProgressDialog.setButton2(getText(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopService(new Intent(SambaManager.this,
									SmbFileService.class));
						}
					});
			dialog = mProgressDialog;
			break;
		case R.id.action_item_open:
			int s = SmbFileModel.selections.size();
			// Names are taken in toArray() order, and the click handler finds the chosen file by
			// indexing toArray() again with the same position.
			String[] names = new String[s];
			for (int i = 0; i < s; i++)
				names[i] = ((SmbFile) SmbFileModel.selections.toArray()[i])
						.getName();
			dialog = new AlertDialog.Builder(this)
					.setTitle(com.lorvivio.android.R.string.open)
					.setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							open((SmbFile) SmbFileModel.selections.toArray()[which]);
						}
					}).create();
			break;
		case com.lorvivio.android.R.id.action_item_delete:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Info")
					.setMessage(
							getString(R.string.do_you_want_to_delete_n_file,
									SmbFileModel.selections.size()))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The dialog text was built from the selection size when
									// created. onPrepareDialog removes it so the count is fresh
									// next time.
									startFileService(Intent.ACTION_DELETE);
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.create();
			break;
		case LOGIN:
			final View v = View.inflate(this, R.layout.login, null);
			final EditText host = (EditText) v.findViewById(R.id.host);
			final EditText username = (EditText) v.findViewById(R.id.username);
			final EditText password = (EditText) v.findViewById(R.id.password);
			final CheckBox anonymous = (CheckBox) v.findViewById(R.id.anonymous);
			anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Anonymous login greys out the credential fields. The OK handler also checks
					// the box directly.
					username.setEnabled(!isChecked);
					password.setEnabled(!isChecked);
				}
			});
			dialog = new AlertDialog.Builder(this)
					.setTitle("Connect to LAN")
					.setView(v)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Input is trimmed, so a name or password made only of spaces
									// counts as empty.
									String address = host.getText().toString().trim(), 
											user = username.getText().toString().trim(),
											pass = password.getText().toString().trim();
									try {
										SmbFile file;
										// credentials go into the URL unless anonymous or both are empty
										if (anonymous.isChecked() || (user.equals("") && pass.equals("")))
											file = new SmbFile("smb://" + address);
										else
											file = new SmbFile("smb://" + Uri.encode(user) + ":" + Uri.encode(pass) + "@" + address);
										try {
											// Connects synchronously. An IOException or a
											// malformed URL posts RETRY, which shows a toast and
											// reopens this dialog.
											file.connect();
											open(file);
										} catch (IOException ioe) {
											Log.v("Manager", "ioe " + ioe.toString());
											Message msg = mHandler.obtainMessage(RETRY);
											mHandler.sendMessage(msg);
										}
									} catch (MalformedURLException e) {
										mHandler.sendMessage(mHandler.obtainMessage(RETRY));
									}
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case SHOW_PROGRESS:
			((TextView) mProgressDialog.findViewById(android.R.id.message))
					.setSingleLine();
			((TextView) mProgressDialog.findViewById(android.R.id.message))
					.setEllipsize(TextUtils.TruncateAt.START);
			mProgressDialog.setMax(SmbFileService.getTotal());
			// A total of 0 or less means the service has no count, so the bar is indeterminate.
			if (SmbFileService.getTotal() > 0)
				mProgressDialog.setIndeterminate(false);
			else
				mProgressDialog.setIndeterminate(true);
			Message msg = mHandler.obtainMessage(UPDATE_PROGRESS);
			mHandler.sendMessage(msg);
			break;
		case com.lorvivio.android.R.id.action_history_back:
		case com.lorvivio.android.R.id.action_history_forward:
		case com.lorvivio.android.R.id.action_history_up:
		case R.id.action_item_open:
		case com.lorvivio.android.R.id.action_item_delete:
			// removeDialog drops the cached dialog, so the next showDialog for this id calls
			// onCreateDialog again with the current selection.
			removeDialog(id);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.samba_context, menu);
		// Saves the row and its pixel top in the current history entry so setSelection can restore
		// the scroll later. Unless multiselect is on, the pressed entry replaces the selection.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		mHistory.get(currentDirectoryId).setPosition(position);
		mHistory.get(currentDirectoryId).setTop(info.targetView.getTop());
		if (!canMultiselect)
			unselectAll();
		select(mEntries.get(position));
		updateList(false);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		operate(item.getItemId());
		return true;
	}

	/**
	 * Reads the static mEntries directly, so any change to that list must be followed by a notify
	 * call.
	 */
	class SambaAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public SambaAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileViewHolder holder;
			// Recycled rows reuse the holder from the view tag. date and size are looked up only
			// for view mode 3, so other modes leave them null.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(mResource, parent, false);
				holder = new FileViewHolder();
				holder.title = (TextView) convertView.findViewById(android.R.id.title);
				holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
				if (mView == 3) {
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.size = (TextView) convertView.findViewById(R.id.size);
				}
				convertView.setTag(holder);
			} else
				holder = (FileViewHolder) convertView.getTag();
			SmbFile file = mEntries.get(position);
			Drawable icon = getIcon(file);
			holder.title.setText(file.getName());
			// Mode 0 puts the icon in the ImageView, mode 1 above the title, mode 2 left of the
			// title, and mode 3 adds the date and size.
			switch (mView) {
			case 0:
				holder.icon.setImageDrawable(icon);
				break;
			case 1:
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				break;
			case 2:
				holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				break;
			case 3:
				holder.icon.setImageDrawable(icon);
				// Placeholders are set before the server calls, so an SmbException leaves an empty
				// date and an unknown size instead of values from a recycled row.
				holder.date.setText("");
				holder.size.setText(android.R.string.unknownName);
				try {
					holder.date.setText(DateFormat.format("M/d/yyyy h:mm AA", file.lastModified()));
					// Directories show their child count, with an unknown size if list() returns
					// null. Files show their formatted length.
					if (file.isDirectory()) {
						if (file.list() == null)
							holder.size.setText(android.R.string.unknownName);
						else
							holder.size.setText(file.list().length + " item");
					} else {
						holder.size.setText(Formatter.formatFileSize(
								SambaManager.this, file.length()));
					}
				} catch (SmbException e) {
					
				}
				break;
			}
			// translucent white background marks selected entries
			if (SmbFileModel.selections.contains(mEntries.get(position)))
				convertView.setBackgroundColor(0x55FFFFFF);
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}
	}
}
