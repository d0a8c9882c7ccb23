/*
 * Runs one Samba file operation per start on a background thread: delete, copy or move between
 * Samba folders, copy local files into a Samba folder, or size totals. onStart records the intent
 * action, snapshots the selected Samba items and the local "files" extra, sets the run state and
 * starts FileThread, which dispatches on the action and then stops the service. Progress (current
 * item, total, name) and state live in static fields that callers poll through the static getters.
 * When a target already exists, a worker broadcasts a question and waits until unlock stores the
 * answer. onDestroy sets the stop state, which each loop checks before its next item, and then
 * broadcasts a media rescan and a refresh.
 */
package com.dortador.samba;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dortador.lindamanager.LindaManager;
import com.lorvivio.android.Constants;
import com.lorvivio.android.R;
import com.lorvivio.android.apps.discoverer.config.MyConstants;
import com.lorvivio.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.IOUtils;

public class SmbFileService extends Service implements MyConstants{

	/**
	 * Returned by onBind, so a bound client in the same process can reach this instance through
	 * getService.
	 */
	private IBinder mBinder = new LocalBinder();
	/**
	 * Per-item flag in the paste loops: it is true when the target did not exist before the copy,
	 * and it is then ANDed with whether the target exists afterwards.
	 */
	private boolean flag;
	
	/**
	 * Totals filled by doCompute and compute: bytes, file and folder counts, and usedSize, which
	 * rounds each file up to whole storage blocks.
	 */
	public static long size;
	public static int fileCount;
	public static int directoryCount;
	public static long usedSize;

	/**
	 * Taken from the serializable "files" extra in onStart; it is the source list for
	 * doPasteLocalToSamba.
	 */
	private ArrayList<File> mEntries;// local files
	/**
	 * Snapshot of SmbFileModel.selections taken in onStart, so later selection changes don't alter
	 * a running paste.
	 */
	private ArrayList<SmbFile> mSmbItems;// samba files

	/**
	 * Name or path of the item being worked on, exposed through getName.
	 */
	private static String mName = "";
	/**
	 * Intent action of the latest start; FileThread picks the operation from it.
	 */
	private static String mAction;

	private NotificationManager mNotificationManager;
	/** total items */
	private static int mTotal;
	/** state: STATE_RUN (working) or STATE_STOP (free) */
	private static volatile int mState;
	/** current item */
	private static int mCount;
	/** replace flag: -1(waiting for answer) 0(no) 1(yes) 2(yes-all) */
	private static volatile int mReplace = -1;

	/**
	 * Dispatches on mAction and runs the matching operation, then waits 500 ms, marks the state
	 * free and stops the service. A paste that throws IOException is reported as an alert
	 * broadcast carrying the exception message.
	 */
	class FileThread extends Thread {

		@Override
		public void run() {
			Log.v("Manager", "action " + mAction);
			flag = false;
			if (mAction.equals(Intent.ACTION_DELETE)) {
				doDelete();
			} else if (mAction.equals(MyConstants.ACTION_MOVE)) {
				try {
					doPaste(SambaManager.currentDirectory, true);
				} catch (IOException e) {
					Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
					intent.putExtra("error", e.getMessage());
					sendBroadcast(intent);
				}
				// Only a move clears the snapshot, because its sources are deleted as they are
				// pasted.
				mSmbItems.clear();
			} else if (mAction.equals(MyConstants.ACTION_COPY)) {
				try {
					doPaste(SambaManager.currentDirectory, false);
				} catch (IOException e) {
					Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
					intent.putExtra("error", e.getMessage());
					sendBroadcast(intent);
				}
			} else if (mAction.equals(MyConstants.ACTION_MOVE_LOCAL_TO_SAMBA)) {
				// moving local files to samba is not performed
			} else if (mAction.equals(MyConstants.ACTION_COPY_LOCAL_TO_SAMBA)) {
				doPasteLocalToSamba(SambaManager.currentDirectory, false);
			} else if (mAction.equals(MyConstants.ACTION_COMPUTE)) {
				doCompute();
			}

			Log.v("Manager", "not return");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// STATE_STOP is set before stopSelf, so pollers see the run as finished; onDestroy
			// sets it again afterwards.
			mState = STATE_STOP;
			stopSelf();
		}
	}

	/**
	 * Resets the totals, then passes each selection to compute and advances mCount once per
	 * top-level item. INTENT_FILE_COMPUTED is broadcast when the loop ends, including after an
	 * early stop.
	 */
	private void doCompute() {
		size = 0;
		usedSize = 0;
		fileCount = 0;
		directoryCount = 0;
		mTotal = SmbFileModel.selections.size();
		File[] files = SmbFileModel.selections.toArray(new File[mTotal]);
		for (int i = 0; i < mTotal && mState != STATE_STOP; i++) {
			File f = files[i];
			// The proc and sys roots are not walked, but they still count as done.
			if (f.equals(Constants.FILE_PROC) || f.equals(Constants.FILE_SYS)) {
			} else {
			    compute(f);
			}
			mCount = i + 1;
		}
		sendBroadcast(INTENT_FILE_COMPUTED);
	}

	/**
	 * delete
	 */
	private void doDelete() {
		// Deletes each selected item that exists and drops it from SambaManager's lists and from
		// the selection set. A failed delete raises an alert and stops the whole run, while an
		// error from exists() is only logged and the loop goes on.
		mTotal = SmbFileModel.selections.size();
		// The array is a copy, so removing items from the selection set inside the loop doesn't
		// disturb the iteration.
		SmbFile[] files = SmbFileModel.selections.toArray(new SmbFile[mTotal]);
		for (int i = 0; i < mTotal && mState != STATE_STOP; i++) {
			try {
				if (files[i].exists()) {
				    try {
						files[i].delete();
					} catch (SmbException e) {
						Log.v("Manager", e.toString());
						Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
						intent.putExtra("error",
								"Can not delete " + files[i].getName());
						sendBroadcast(intent);
						mState = STATE_STOP;
						return;
					}
				}
				// mFiles is tried only when the directory list did not hold the item.
				if(!SambaManager.mDirectories.remove(files[i])){
					SambaManager.mFiles.remove(files[i]);
				}
				SambaManager.mEntries.remove(files[i]);
				SmbFileModel.selections.remove(files[i]);
			} catch (SmbException e) {
				Log.v("Manager", e.toString());
			}
			mCount = i + 1;
		}
	}

	/**
	 * paste
	 * 
	 * @param dir
	 *            target
	 * @param move
	 *            move or copy
	 * @throws MalformedURLException
	 * @throws UnknownHostException
	 * @throws SmbException
	 */
	private void doPaste(SmbFile dir, boolean move) throws SmbException,
			MalformedURLException, UnknownHostException {
		// A read-only target folder sends one alert and nothing is pasted.
		if (dir.canWrite()) {
			mReplace = -1;
			// mTotal comes from the snapshot, not from the live selection set.
			mTotal = mSmbItems.size();
			String targetDirPathname = dir.getPath();
			for (int i = 0; i < mTotal && mState != STATE_STOP; i++) {
				SmbFile src = mSmbItems.get(i);
				if (src.isDirectory()
						&& targetDirPathname.startsWith(src.getPath())) {
					Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
					intent.putExtra("error",
							"Can't paste into self or self sub folder");
					sendBroadcast(intent);
					mState = STATE_STOP;
					return;
				}

				SmbFile dest = null;

				// A move keeps the name. A copy into the folder the item already sits in gets a
				// copy_ name from SmbFileUtils.newFile, so it doesn't overwrite its own source.
				if (move)
					dest = new SmbFile(dir, src.getName());
				else {
					if (src.getParent().equals(dir.getPath()))
						dest = SmbFileUtils.newFile(dir, src.getName(), R.id.action_edit_copy);
					else {
						dest = new SmbFile(dir, src.getName());
					}
				}

				// Records whether the target is new before anything is written.
				flag = !dest.exists();

				// An existing target prompts the user, unless a yes-all answer (2) was given
				// earlier in this run.
				if (!flag && mReplace < 2) {
					mReplace = -1;
					Intent intent = new Intent(MyConstants.ACTION_FILE_EXISTS);
					intent.putExtra("error", "\""
							+ dest.getName() + "\" exists,"
							+ " do you want to replace it?");
					sendBroadcast(intent);
					try {
						// Polls every 500 ms until unlock() stores an answer of 0 or more.
						// mReplace is set to -1 before each prompt.
						while (mReplace < 0) {
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
					}

					// answered "no": skip this item
					if (mReplace == 0) {
						continue;
					}
				}
				src.copyTo(dest);
				// A move deletes the source only when it differs from the target, so an item moved
				// into its own folder is kept.
				if (move && !src.equals(dest)) {
					src.delete();
				}

				// Only targets that were new before the copy and exist after it are added to
				// SambaManager's directory or file list and to mEntries.
				flag&=dest.exists();
				if(flag){
					if(dest.isDirectory()){
						SambaManager.mDirectories.add(dest);
					}else{
						SambaManager.mFiles.add(dest);
					}
					SambaManager.mEntries.add(dest);
				}
				mCount = i + 1;
			}
		} else {
			Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
			intent.putExtra("error", "The folder is read only");
			sendBroadcast(intent);
		}
	}

	/**
	 * 复制本地到samba,支持文件或文件夹,支持单一或批量
	 * 
	 * @param dir
	 *            父目录
	 * @param move
	 *            false:不移动
	 */
	private void doPasteLocalToSamba(SmbFile dir, boolean move) {
		// Uses the same prompt-and-replace flow as doPaste, but the sources are local files from
		// mEntries, each copied by copyLocalToSamba. An IOException, for example from canWrite or
		// exists, ends the run with an alert.
		try {
			if (dir.canWrite()) {
				mReplace = -1;
				mTotal = mEntries.size();
				for (int i = 0; i < mTotal && mState != STATE_STOP; i++) {
					File src = mEntries.get(i);
					SmbFile dest = new SmbFile(dir, src.getName());

					flag=!dest.exists();

					if (!flag && mReplace < 2) {
						mReplace = -1;
						Intent intent = new Intent(MyConstants.ACTION_FILE_EXISTS);
						intent.putExtra("error", "\""
								+ dest.getName() + "\" exists,"
								+ " do you want to replace it?");
						sendBroadcast(intent);
						try {
							while (mReplace < 0) {
								Thread.sleep(500);
							}
						} catch (InterruptedException e) {
						}

						// answered "no": skip this item
						if (mReplace == 0) {
							continue;
						}
					}
					
					// Passes the parent folder rather than dest, because copyLocalToSamba builds
					// the child name from src itself.
					copyLocalToSamba(move, dir, src);
					
					flag&=dest.exists();
					if(flag){
						if(dest.isDirectory()){
							SambaManager.mDirectories.add(dest);
						}else{
							SambaManager.mFiles.add(dest);
						}
						SambaManager.mEntries.add(dest);
					}
					
					mCount = i + 1;
				}
			} else {
				Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
				intent.putExtra("error",
						"The folder is read only");
				sendBroadcast(intent);
			}
		} catch (IOException e) {
			Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
			intent.putExtra("error", e.getMessage());
			sendBroadcast(intent);
		}
	}

	/**
	 * Recursively adds each path to the static totals. A folder counts once and then its listFiles
	 * children are walked. A file adds its length to size, and its length rounded up to whole
	 * blocks to usedSize: 5000 bytes with 4096-byte blocks adds 8192. A null array, which
	 * listFiles returns for an unreadable folder, adds nothing.
	 */
	private void compute(File... files){
		if (files != null) {
			for (File file : files) {
				// Set on every visited path, so getName shows progress even inside a large folder.
				mName = file.getAbsolutePath();
				Log.v("Manager", mName);
				if (file.isDirectory()) {
					++directoryCount;
					File[] children = file.listFiles();
					compute(children);
				} else {
					++fileCount;
					size += file.length();
					usedSize += Math.ceil(file.length()
							/ (double) LindaManager.sdcardBlockSize)
							* LindaManager.sdcardBlockSize;
				}
			}
		}
	}
	/**
	 * 本地到samba
	 * 
	 * @param move
	 *            false:不移动
	 * @param dest
	 *            父目录
	 * @param srcs
	 *            复制的文件
	 */
	private void copyLocalToSamba(boolean move, final SmbFile dest,
			final File... srcs) {
		// Creates the target folder if needed. For each source it either recurses into a folder
		// with its listFiles children or streams a file's bytes into an SmbFileOutputStream. A
		// file/folder name clash, an IOException, or a read-only source during a move sets
		// STATE_STOP and ends the loop with an alert.
		try {
			if (dest != null && srcs != null && srcs.length != 0) {
				if (!dest.exists())
					dest.mkdirs();
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					for (File file : srcs) {
						// Checked per item, so a stop from onDestroy or from a nested call also
						// ends this level.
						if (mState != STATE_STOP) {
							mName = file.getName();
							SmbFile newFile = new SmbFile(dest, mName);
							// XOR is true when exactly one side is a folder, for example an
							// existing remote folder with the same name as a local file.
							if (newFile.exists()
									&& newFile.isDirectory() ^ file.isDirectory()) {

								Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
								intent.putExtra("error",
										"the same name file exist and it's not the same file type(file/folder)");
								sendBroadcast(intent);
								mState = STATE_STOP;
								break;
							}
							if (file.isDirectory()) {
								if (!newFile.exists())
									newFile.mkdirs();
								copyLocalToSamba(move, newFile, file.listFiles());
							} else {
								// The streams are closed after each file; the finally block
								// quietly closes whatever pair was open when an exception left the
								// loop.
								bis=new BufferedInputStream(new FileInputStream(file));
								bos=new BufferedOutputStream(new SmbFileOutputStream(newFile));
								IOUtils.copy(bis, bos);
								bos.close();
								bis.close();
							}
							if (move) {
								// The source is deleted only when its length equals the copy's
								// length.
								if (file.length() == newFile.length()) {
									if (file.canWrite())
										file.delete();
									else {
										Intent intent = new Intent(
												MyConstants.ACTION_ALERT_DIALOG);
										intent.putExtra("error",
												file.getName() + " is read only");
										sendBroadcast(intent);
										mState = STATE_STOP;
										break;
									}
								}
							}
						} else
							break;
					}
				} catch (IOException e) {
					Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
					intent.putExtra("error", e.getMessage());
					sendBroadcast(intent);
					mState = STATE_STOP;
				} finally {
					IOUtils.closeQuietly(bos);
					IOUtils.closeQuietly(bis);
				}
			}
		} catch (Exception e) {
			Log.v("Manager", "error");
			Log.v("Manager", e.toString());
		}
	}

	/**
	 * 本地复制
	 * 
	 * @param move
	 *            是否移动
	 * @param dest
	 *            目标文件夹
	 * @param autorename
	 *            目标文件夹存在子文件是否自动重命名
	 * @param srcs
	 *            文件或文件夹
	 */
	private void copy(boolean move, final File dest, boolean autorename,
			final File... srcs) {
		try {
			if (dest != null && srcs != null && srcs.length != 0) {
				dest.mkdirs();
				try {
					for (File file : srcs) {
						if (mState != STATE_STOP) {
							mName = file.getName();
							File newFile;
							if (autorename) {
								newFile = FileUtils.newFile(dest, mName, R.id.action_edit_copy);
							} else {
								newFile = new File(dest, mName);
							}
							if (newFile.exists()
									&& newFile.isDirectory() ^ file.isDirectory()) {

								Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
								intent.putExtra("error",
										"the same name file exist and it's not the same file type(file/folder)");
								sendBroadcast(intent);
								mState = STATE_STOP;
								break;
							}
							if (file.isDirectory()) {
								newFile.mkdirs();
								copy(move, newFile, false, file.listFiles());
							} else {
								FileChannel inChannel = new FileInputStream(file).getChannel();
								FileChannel outChannel = new FileOutputStream(newFile)
										.getChannel();
								outChannel.transferFrom(inChannel, 0,
										inChannel.size());
								outChannel.close();
								inChannel.close();
							}
							if (move) {
								if (file.length() == newFile.length()) {
									if (file.canWrite())
										file.delete();
									else {
										Intent intent = new Intent(
												MyConstants.ACTION_ALERT_DIALOG);
										intent.putExtra("error",
												file.getName() + " is read only");
										sendBroadcast(intent);
										mState = STATE_STOP;
										break;
									}
								}
							}
						} else
							break;
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} finally {
					Log.v("Manager", "close channel ");
				}
			}
		} catch (Exception e) {
			Log.v("Manager", "error");
			Log.v("Manager", e.toString());
		}
	}

	 private void scannerMedia() {
	 // Asks for a rescan of external storage after an operation ends. Platforms that keep this
	 // broadcast to the system refuse it, and there is no rescan.
	 Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.fromFile(Constants.FILE_EXTERNAL_STORAGE));
	 try {
	 	sendBroadcast(intent);
	 } catch (SecurityException e) {
	 	Log.v("Manager", e.toString());
	 }
	 }

	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Gives same-process clients direct access to the running service instance.
	 */
	public class LocalBinder extends Binder {
		SmbFileService getService() {
			return SmbFileService.this;
		}
	}

	@Override
	public void onCreate() {
		Log.v("Manager", "create service");
		// Progress is cleared once per service instance; otherwise the static fields keep the last
		// run's values.
		mCount = 0;
		mTotal = 0;
		mName = "";
	}
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void onStart(Intent intent, int startId) {
		// Each start replaces the action and the source lists and launches its own FileThread.
		mAction = intent.getAction();
		// Unchecked cast: the extra must hold an ArrayList of File, and getSerializableExtra
		// returns null when it is absent.
		mEntries = (ArrayList<File>) intent
				.getSerializableExtra("files");
		// Samba sources for move and copy: the items selected when the service starts.
		mSmbItems = new ArrayList<SmbFile>(SmbFileModel.selections);
		
		Log.v("Manager", "start service");
		// Set before the thread starts, because each loop exits as soon as it reads STATE_STOP.
		mState = STATE_RUN;
		FileThread fileThread = new FileThread();
		fileThread.start();
	}

	@Override
	public void onDestroy() {

		Log.v("Manager", "destory service");
		// Every worker loop tests mState != STATE_STOP before each item, so this stops a running
		// operation after its current item.
		mState = STATE_STOP;
		scannerMedia();
		sendBroadcast(new Intent(ACTION_REFRESH));
	}
	
	public static void unlock(int replace) {
		// Stores the answer to an ACTION_FILE_EXISTS prompt. Any value of 0 or more releases the
		// waiting worker, and 2 suppresses prompts for later clashes in the same paste.
		mReplace = replace;
	}

	public static String getAction() {
		return mAction;
	}

	public static String getName() {
		return mName;
	}

	/**
	 * Read together with getTotal, this gives progress such as 3 of 8. A folder pasted or deleted
	 * counts as one item, however many files it holds.
	 */
	public static int getCurrent() {
		return mCount;
	}

	public static int getTotal() {
		return mTotal;
	}

	public static int getState() {
		return mState;
	}

}
