/*
 * Runs one file operation per start on a background thread: delete, local copy or move,
 * Samba-to-local copy, size totals, zip extraction or zip creation. onStart reads the action,
 * selected files, a snapshot of the Samba selections and the destination, marks the state running
 * and starts FileThread, which dispatches on the action and calls stopSelf when done. Progress
 * lives in static fields read through static getters; errors go out as ACTION_ALERT_DIALOG
 * broadcasts with an "error" extra. When a target exists the worker broadcasts ACTION_FILE_EXISTS
 * and polls until unlock answers; onDestroy broadcasts ACTION_FILE_SERVICE_FINISHED.
 */
package com.lorvivio.android.apps.files;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.dortador.lindamanager.LindaManager;
import com.dortador.samba.SmbFileModel;
import com.lorvivio.android.Constants;
import com.lorvivio.android.Helper;
import com.lorvivio.android.R;
import com.lorvivio.android.apps.discoverer.config.MyConstants;
import com.lorvivio.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileService extends Service implements MyConstants  {

	/**
	 * Totals filled by the compute action: reset at the start of doCompute and read by receivers
	 * of INTENT_FILE_COMPUTED through these public static fields.
	 */
	public static int directoryCount;

	public static int fileCount;

	/**
	 * Sum of file lengths in bytes; usedSize below adds each length rounded up to whole storage
	 * blocks.
	 */
	public static long size;

	public static long usedSize;

	/**
	 * Progress fields are static so the getters work without binding; mName holds the item being
	 * processed, mCount finished top-level items and mTotal the item count.
	 */
	private static String mAction = "";

	private static String mName = "";

	private static int mCount;

	private static int mTotal;

	/**
	 * Volatile because the worker thread polls it while onDestroy and the error paths write it;
	 * setting STATE_STOP makes loops break at their next check.
	 */
	private static volatile int mState;

	/**
	 * Answer to the last ACTION_FILE_EXISTS prompt, set through unlock: -1 means still waiting, 0
	 * skips the item, any higher value goes ahead. In the paste loops a value of 2 or more is not
	 * reset, so later conflicts in the same run replace without asking.
	 */
	private static volatile int mReplace = -1;

	private boolean flag;

	/**
	 * Local sources from the intent's file extra; used by every action except the Samba copy.
	 */
	private ArrayList<File> mItems;

	private ArrayList<SmbFile> mSmbItems;

	/**
	 * Target folder from the intent's data Uri path; when a start carries no Uri it keeps the
	 * value from an earlier start.
	 */
	private File mDest;

	private IBinder mBinder = new LocalBinder();

	/**
	 * Hands bound clients in the same process the service instance itself.
	 */
	public class LocalBinder extends Binder {
		FileService getService() {
			return FileService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		Helper.logi("create service");
		// Progress fields are static, so they are cleared here or they would still show the
		// previous instance's last run.
		mCount = 0;
		mTotal = 0;
		mName = "";
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStart(Intent intent, int startId) {
		mAction = intent.getAction();
		mItems = (ArrayList<File>) intent.getSerializableExtra(FilesService.EXTRA_FILES);
		// Samba sources for the samba-to-local copy: the items selected in the SMB browser.
		mSmbItems = new ArrayList<SmbFile>(SmbFileModel.selections);
		Uri uri = intent.getData();
		if (uri != null)
			mDest = new File(intent.getData().getPath());

		Helper.logi("start service");

		Thread fileThread = new FileThread();
		// The state is set to running before the thread starts, because onDestroy of an earlier
		// run left it stopped and the first check would end the work at once.
		mState = STATE_RUN;
		fileThread.start();
	}

	@Override
	public void onDestroy() {
		Helper.logi("destory service");
		// Setting the stop state lets a worker still running break out at its next check; the
		// media broadcast and the finished broadcast follow.
		mState = STATE_STOP;
		scannerMedia();
		Intent intent = new Intent(MyConstants.ACTION_FILE_SERVICE_FINISHED);
		sendBroadcast(intent);
	}

	class FileThread extends Thread {

		/**
		 * Dispatches on the action from onStart; an action matching no branch does no work but
		 * still reaches the shutdown steps at the end.
		 */
		public void run() {
			Helper.logi("action " + mAction);
			flag = false;
			if (mAction.equals(Intent.ACTION_DELETE)) {
				doDelete();
			} else if (mAction.equals(MyConstants.ACTION_MOVE)) {
				doPaste(mDest, true);
			} else if (mAction.equals(MyConstants.ACTION_COPY)) {
				doPaste(mDest, false);
			} else if (mAction.equals(MyConstants.ACTION_COPY_SAMBA_TO_LOCAL)) {
				doPasteSambaToLocal(mDest, false);
			} else if (mAction.equals(MyConstants.ACTION_COMPUTE)) {
				doCompute();
			} else if (mAction.equals(MyConstants.ACTION_EXTRACT)) {
				// Only the first selected item is extracted, into a folder named after its base
				// name: dest/a for a.zip.
				File src = mItems.get(0);
				File dest = new File(mDest, FilenameUtils.getBaseName(src.getName()));
				mReplace = -1;
				if (dest.exists()) {
					if (mReplace < 2) {
						// Asks whether to replace and polls every 500 ms until unlock answers; 0
						// cancels, any other answer extracts into the existing folder, where
						// FileOutputStream truncates same-named files.
						Intent intent = new Intent(MyConstants.ACTION_FILE_EXISTS);
						intent.putExtra("error", "\"" + dest.getName() + "\" exists, do you want to replace it?");
						sendBroadcast(intent);
						try {
							while (mReplace < 0)
								sleep(500);
						} catch (InterruptedException e) { // no need to handle
						}
						if (mReplace != 0) {
							doExtract(src, dest, null);
						}
					}
				} else {
					flag = dest.mkdirs();
					doExtract(src, dest, null);
				}
			} else if (mAction.equals(MyConstants.ACTION_COMPRESS)) {
				// Archive naming: one directory photos gives photos.zip, one file notes.txt gives
				// notes.zip, several items take the destination folder's name, and an empty
				// selection uses the platform's untitled string.
				int len = mItems.size(); // local files and directories
				String name = getString(android.R.string.untitled);
				File src = null;
				if (len == 1) {
					src = mItems.get(0);
					if (src.isDirectory()) {
						name = src.getName();
					} else {
						name = FilenameUtils.getBaseName(src.getName());
					}
				} else if (len > 1) {
					name = mDest.getName();
				}
				File dest = new File(mDest, name + ".zip");
				mReplace = -1;
				if (dest.exists()) {
					if (mReplace < 2) {
						// Same prompt as for extraction; any nonzero answer deletes the existing
						// archive and writes a new one in its place.
						Intent intent = new Intent(MyConstants.ACTION_FILE_EXISTS);
						intent.putExtra("error", "\"" + dest.getName() + "\" exists, do you want to replace it?");
						sendBroadcast(intent);
						try {
							while (mReplace < 0)
								sleep(500);
						} catch (InterruptedException e) { // no need to handle
						}
						if (mReplace != 0) {
							dest.delete();
							doCompress(mItems, dest, "UTF-8");
						}
					}
				} else {
					doCompress(mItems, dest, "UTF-8");
					flag = dest.exists();
				}
			}
			Helper.logi("not return");
			// After a half-second pause the state is set to stopped and stopSelf is called, which
			// leads to onDestroy and its broadcasts.
			try {
				sleep(500);
			} catch (InterruptedException e) { // no need to handle
			}
			mState = STATE_STOP;
			stopSelf();
		}
	}

	/**
	 * Writes every entry of the archive, or only those in entries when it is not null, under dest,
	 * setting mName to each entry name; mCount and mTotal are not updated here. An IOException
	 * ends extraction with an alert, and finally closes the streams and the archive.
	 */
	private void doExtract(File src, File dest, Enumeration<?> entries) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		ZipFile zip = null;
		try {
			zip = new ZipFile(src);
			if (entries == null) {
				entries = zip.getEntries();
			}
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = (ZipArchiveEntry) entries.nextElement();
				mName = entry.getName();
				// With dest /sdcard/a, an entry ../x.txt resolves to /sdcard/x.txt and is skipped;
				// the appended separator also keeps /sdcard/ab from passing as inside /sdcard/a.
				File file = new File(dest, mName);
				// skip entries that would be written outside the target folder
				if (!file.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created for each file because an archive need not list
				// directory entries before the files inside them.
				file.getParentFile().mkdirs();
				in = new BufferedInputStream(zip.getInputStream(entry));
				out = new BufferedOutputStream(new FileOutputStream(file));
				IOUtils.copy(in, out);
				// Streams are closed per entry; the finally block only covers those still open
				// when an exception stops the loop.
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// stop extracting on read or write errors, and say why
			Intent intent = new Intent(ACTION_ALERT_DIALOG);
			intent.putExtra("error", e.getMessage());
			sendBroadcast(intent);
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
			ZipFile.closeQuietly(zip);
		}
	}

	/**
	 * mTotal counts top-level items and mCount rises once per item, however many files a directory
	 * holds; each item goes through compress with an empty base path.
	 */
	private void doCompress(Collection<File> fileColl, File zip, String encoding) {
		BufferedInputStream bis = null;
		ZipArchiveOutputStream zaos = null;
		try {
			zaos = new ZipArchiveOutputStream(zip);
			mTotal = fileColl.size();
			mCount = 0;
			Iterator<File> i = fileColl.iterator();
			while (i.hasNext()) {
				File file = i.next();
				mName = file.getName();
				compress(bis, zaos, "", file);
				mCount++;
			}

		} catch (IOException e) {
			// stop compressing on read or write errors, and say why
			Intent intent = new Intent(ACTION_ALERT_DIALOG);
			intent.putExtra("error", e.getMessage());
			sendBroadcast(intent);
		} finally {
			IOUtils.closeQuietly(zaos);
			IOUtils.closeQuietly(bis);
		}
	}

	/**
	 * Recursively adds files and directories with entry names built from base: a folder photos
	 * holding a.jpg yields photos/a.jpg. An empty directory gets its own entry ending in / so it
	 * survives in the archive; a directory whose listing is null is passed on as null and
	 * contributes nothing.
	 */
	private static void compress(BufferedInputStream bis, ZipArchiveOutputStream zaos, String base, File... files) throws IOException {
		if (files != null) {
			for (File file : files) {
				String name;
				if (file.isDirectory()) {
					File[] subs = file.listFiles(new FileFilter() {
						public boolean accept(File pathname) {
							return true;
						}
					});
					name = base.concat(file.getName()).concat("/");
					if (subs != null && subs.length == 0) {
						zaos.putArchiveEntry(new ZipArchiveEntry(name));
						zaos.closeArchiveEntry();
					} else {
						compress(bis, zaos, name, subs);
					}
				} else {
					ZipArchiveEntry entry = new ZipArchiveEntry(base.concat(file.getName()));
					zaos.putArchiveEntry(entry);
					// Each file's stream is closed in finally even if copying fails; the entry is
					// closed only after the whole file is copied.
					bis = new BufferedInputStream(new FileInputStream(file));
					try {
						IOUtils.copy(bis, zaos);
						zaos.closeArchiveEntry();
					} finally {
						bis.close();
					}
				}
			}
		}
	}

	/**
	 * Skips Constants.FILE_PROC and FILE_SYS only when selected at the top level; the state is
	 * checked between top-level items, not inside the recursion. INTENT_FILE_COMPUTED is broadcast
	 * even when the loop stopped early.
	 */
	private void doCompute() {
		size = 0;
		usedSize = 0;
		fileCount = 0;
		directoryCount = 0;
		mTotal = mItems.size();
		for (int i = 0; i < mTotal && mState != STATE_STOP; i++) {
			File file = mItems.get(i);
			if (!Constants.FILE_PROC.equals(file) && !Constants.FILE_SYS.equals(file))
				compute(file);
			mCount = i + 1;
		}
		sendBroadcast(INTENT_FILE_COMPUTED);
	}

	/**
	 * Deletes each top-level item through delete, which sets STATE_STOP on its first failure so
	 * this loop ends at its next check; mCount counts finished top-level items.
	 */
	private void doDelete() {
		mTotal = mItems.size();
		for (int i = 0; i < mTotal; i++) {
			if (mState == STATE_STOP) {
				Helper.logi("stop 1");
				break;
			}
			File file = mItems.get(i);
			if (file.isDirectory()) {
				delete(file);
				file.exists();
			} else {
				delete(file);
				file.exists();
			}
			mCount = i + 1;
		}
	}

	/**
	 * Copies or moves each selected local item into a writable dest, one top-level item per step,
	 * prompting on name conflicts; a dest that cannot be written gets a read-only alert instead.
	 */
	private void doPaste(File dest, boolean move) {
		Helper.loge("do paste " + dest.getAbsolutePath() + " " + dest.canWrite());
		if (dest.canWrite()) {
			Helper.loge("do paste1");
			File src;
			mReplace = -1;
			mTotal = mItems.size();
			Helper.loge("do paste2");
			// The trailing slash makes the prefix test match whole path segments: pasting
			// /sdcard/a into /sdcard/a/b gives /sdcard/a/b/, which starts with /sdcard/a/ and is
			// refused, while /sdcard/ab/ does not match /sdcard/a/.
			String path = dest.getAbsolutePath() + "/";
			Helper.loge("do paste3");
			for (int i = 0; i < mTotal; i++) {
				Helper.loge("do paste4");
				if (mState == STATE_STOP)
					break;
				Helper.loge("do paste5");
				src = mItems.get(i);
				if (src.isDirectory() && path.startsWith(src.getAbsolutePath() + "/")) {
					Intent intent = new Intent(ACTION_ALERT_DIALOG);
					intent.putExtra("error", "Can't paste into self or self sub folder");
					sendBroadcast(intent);
					mState = STATE_STOP;
					break;
				}
				Helper.loge("do paste6");
				File file;
				// Moves, and copies into another folder, keep the source name; copying into the
				// source's own folder takes its target from FileUtils.newFile with
				// R.id.action_edit_copy, and copy below gets autoRename true whenever the source
				// already sits in dest.
				if (move || !src.getParentFile().equals(dest)) {
					file = new File(dest, src.getName());
				} else {
					file = FileUtils.newFile(dest, src.getName(), R.id.action_edit_copy);
				}
				Helper.loge("do paste7");
				flag = !file.exists();
				// Prompts only while mReplace is below 2; an answer of 0 skips the item without
				// advancing mCount.
				if (!flag && mReplace < 2) {
					mReplace = -1;
					Intent intent = new Intent(ACTION_FILE_EXISTS);
					intent.putExtra("error", "\"" + file.getName() + "\" exists, do you want to replace it?");
					sendBroadcast(intent);
					try {
						while (mReplace < 0)
							Thread.sleep(500);
					} catch (InterruptedException e) { // no need to handle
					}
					if (mReplace == 0) {
						continue;
					}
				}
				Helper.loge("do paste8");
				copy(move, dest, src.getParentFile().equals(dest), src);
				flag &= file.exists();
				if (flag) {
					file.isDirectory();
				}
				mCount = i + 1;
			}
		} else {
			Intent intent = new Intent(ACTION_ALERT_DIALOG);
			intent.putExtra("error", "The folder is read only");
			sendBroadcast(intent);
		}
	}

	/**
	 * Samba counterpart of doPaste: sources come from the snapshot of Samba selections, targets
	 * always keep the source name, and there is no self-folder check.
	 */
	private void doPasteSambaToLocal(File dest, boolean move) {
		if (dest.canWrite()) {
			File file;
			SmbFile src;
			mReplace = -1;
			mTotal = mSmbItems.size();
			for (int i = 0; i < mTotal && mState != STATE_STOP; i++) {
				src = mSmbItems.get(i);
				file = new File(dest, src.getName());
				flag = !file.exists();
				if (!flag && mReplace < 2) {
					mReplace = -1;
					Intent intent = new Intent(ACTION_FILE_EXISTS);
					intent.putExtra("error", "\"" + file.getName() + "\" exists, do you want to replace it?");
					sendBroadcast(intent);
					try {
						while (mReplace < 0)
							Thread.sleep(500);
					} catch (InterruptedException e) { // no need to handle
					}
					if (mReplace == 0) {
						continue;
					}
				}
				copySambaToLocal(move, dest, src);
				flag &= file.exists();
				if (flag) {
					file.isDirectory();
				}
				mCount = i + 1;
			}
		} else {
			Intent intent = new Intent(ACTION_ALERT_DIALOG);
			intent.putExtra("error", "The folder is read only");
			sendBroadcast(intent);
		}
	}

	/**
	 * Walks files and directories recursively, adding to the static totals; each directory,
	 * top-level ones included, counts once in directoryCount, and a null listing adds nothing
	 * more.
	 */
	private void compute(File... srcs) {
		if (srcs != null) {
			for (File file : srcs) {
				mName = file.getAbsolutePath();
				Helper.logi(mName);
				if (file.isDirectory()) {
					directoryCount++;
					compute(file.listFiles());
				} else {
					fileCount++;
					// With a 4096-byte block, a 5000-byte file adds 5000 to size and ceil(1.22) *
					// 4096 = 8192 to usedSize; an empty file adds 0 to both.
					size += file.length();
					// space taken on the card, rounded up to whole blocks
					usedSize += Math.ceil((double) file.length() / LindaManager.sdcardBlockSize) * LindaManager.sdcardBlockSize;
				}
			}
		}
	}

	/**
	 * Depth-first: a directory's children are deleted before the directory, since File.delete
	 * fails on a non-empty directory. A read-only item or a failed delete broadcasts an alert,
	 * sets STATE_STOP and breaks; a null listing is ignored.
	 */
	private void delete(File... srcs) {
		if (srcs != null) {
			for (int i = 0, len = srcs.length; i < len; i++) {
				if (!srcs[i].canWrite()) {
					Intent intent = new Intent(ACTION_ALERT_DIALOG);
					intent.putExtra("error", srcs[i].getName() + " is read only");
					sendBroadcast(intent);
					mState = STATE_STOP;
					break;
				}
				if (srcs[i].isDirectory())
					delete(srcs[i].listFiles());
				if (mState == STATE_STOP)
					break;
				mName = srcs[i].getName();
				// A failed delete is only an error if the item still exists, so one already gone
				// counts as deleted.
				if (!srcs[i].delete() && srcs[i].exists()) {
					Intent intent = new Intent(ACTION_ALERT_DIALOG);
					intent.putExtra("error", "Can not delete " + srcs[i].getName());
					sendBroadcast(intent);
					mState = STATE_STOP;
					break;
				}
			}
		}
	}

	/**
	 * Copies each Samba item into dest, creating dest first and recursing into directories with
	 * their listed children. A file/folder name clash, a read-only source during a move, or an
	 * IOException sets STATE_STOP, which also ends the enclosing recursive calls at their next
	 * loop check. Any other exception is only logged. With move set, a source is deleted only when
	 * its length matches the copy's.
	 */
	private void copySambaToLocal(boolean move, File dest, SmbFile... srcs) {
		try {
			if (dest == null || srcs == null || srcs.length == 0) {
				return;
			}
			dest.mkdirs();
			File file;
			BufferedOutputStream bos = null;
			BufferedInputStream bis = null;
			try {
				for (SmbFile src : srcs) {
					if (mState == STATE_STOP) {
						break;
					}
					mName = src.getName();
					file = new File(dest, mName);
					// XOR is true when exactly one side is a directory, for example a folder docs
					// arriving where a file docs exists.
					if (file.exists() && (src.isDirectory() ^ file.isDirectory())) {
						Intent intent = new Intent(ACTION_ALERT_DIALOG);
						intent.putExtra("error", "the same name file exist and it's not the same file type(file/folder)");
						sendBroadcast(intent);
						mState = STATE_STOP;
						break;
					}

					if (src.isDirectory()) {
						file.mkdirs();
						copySambaToLocal(move, file, src.listFiles());
					} else {
						bis = new BufferedInputStream(new SmbFileInputStream(src));
						// FileOutputStream replaces the contents of an existing file of the same
						// name.
						bos = new BufferedOutputStream(new FileOutputStream(file));
						IOUtils.copy(bis, bos);
						bos.close();
						bis.close();
					}

					if (move && src.length() == file.length()) {
						if (!src.canWrite()) {
							Intent intent = new Intent(ACTION_ALERT_DIALOG);
							intent.putExtra("error", src.getName() + " is read only");
							sendBroadcast(intent);
							mState = STATE_STOP;
							break;
						}

						src.delete();
					}
				}
			} catch (IOException e1) {
				// stop copying when a file can't be opened or on read or write errors, and say why
				Intent intent = new Intent(ACTION_ALERT_DIALOG);
				intent.putExtra("error", e1.getMessage());
				sendBroadcast(intent);
				mState = STATE_STOP;
			} finally {
				IOUtils.closeQuietly(bos);
				IOUtils.closeQuietly(bis);
			}
		} catch (Exception e) {
			Helper.loge(e.toString());
		}
	}

	/**
	 * Local counterpart of copySambaToLocal using file channels; autoRename applies only at the
	 * top level, since recursive calls pass false and children keep their names inside the new
	 * folder.
	 */
	private void copy(boolean move, File dest, boolean autoRename, File... srcs) {
		try {
			if (dest == null || srcs == null || srcs.length == 0) {
				return;
			}

			dest.mkdirs();

			File file;
			FileChannel in = null;
			FileChannel out = null;

			try {
				for (File src : srcs) {
					if (mState == STATE_STOP) {
						break;
					}

					mName = src.getName();
					if (autoRename) {
						file = FileUtils.newFile(dest, mName, R.id.action_edit_copy);
					} else {
						file = new File(dest, mName);
					}

					if (file.exists() && (src.isDirectory() ^ file.isDirectory())) {
						Intent intent = new Intent(ACTION_ALERT_DIALOG);
						intent.putExtra("error", "the same name file exist and it's not the same file type(file/folder)");
						sendBroadcast(intent);
						mState = STATE_STOP;
						break;
					}

					if (src.isDirectory()) {
						file.mkdirs();
						copy(move, file, false, src.listFiles());
					} else {
						in = new FileInputStream(src).getChannel();
						out = new FileOutputStream(file).getChannel();
						// The target was truncated when opened, and transferFrom fills it from
						// position 0 with in.size() bytes.
						out.transferFrom(in, 0, in.size());
						out.close();
						in.close();
					}

					// A moved source is deleted only after a copy of equal length exists and the
					// source is writable.
					if (move && src.length() == file.length()) {
						if (!src.canWrite()) {
							Intent intent = new Intent(ACTION_ALERT_DIALOG);
							intent.putExtra("error", src.getName() + " is read only");
							sendBroadcast(intent);
							mState = STATE_STOP;
							break;
						}
						src.delete();

					}
				}
			} catch (IOException e1) {
				// stop copying when a file can't be opened or on read or write errors, and say why
				Intent intent = new Intent(ACTION_ALERT_DIALOG);
				intent.putExtra("error", e1.getMessage());
				sendBroadcast(intent);
				mState = STATE_STOP;
			} finally {
				Helper.logi("close channel ");
				IOUtils.closeQuietly(out);
				IOUtils.closeQuietly(in);
			}
		} catch (Exception e) {
			Helper.loge(e.toString());
		}
	}

	private void scannerMedia() {
		// Announces the external storage as mounted so that media listings pick up the changed
		// files.
		// Platforms that keep this broadcast to the system refuse it, and there is no rescan.
		try {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Constants.FILE_EXTERNAL_STORAGE)));
		} catch (SecurityException e) {
			Helper.loge(e.toString());
		}
	}

	/**
	 * Called with the user's answer to ACTION_FILE_EXISTS; any value of 0 or more releases the
	 * polling worker, and 2 or more also stops further prompts in paste runs.
	 */
	public static void unlock(int replace) {
		mReplace = replace;
	}

	public static String getAction() {
		return mAction;
	}

	/**
	 * Static getters expose the current run's progress to any component in the process, for
	 * example getCurrent() of getTotal() items finished, with getName() the item being worked on.
	 */
	public static String getName() {
		return mName;
	}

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
