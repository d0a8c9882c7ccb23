/*
 * Deletes, on a background worker thread, the files and directories passed in an intent as a
 * serialized list, and reports to a ResultReceiver carried in the same intent. onHandleIntent
 * walks the list in order and hands each entry to delete, which removes a directory's contents
 * depth-first before the directory itself. The receiver gets one UPDATE_PROGRESS bundle per entry,
 * then STATUS_SUCCESS or STATUS_ERROR. The static mState flag links the two methods: delete sets
 * it to STATE_STOP and broadcasts an alert when an entry is read-only or cannot be removed, and
 * the loop checks it before each entry.
 */
package com.lorvivio.android.apps.files;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.lorvivio.android.Helper;
import com.lorvivio.android.apps.discoverer.config.MyConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class FilesService extends IntentService implements MyConstants {

	public static final int GET = 1;
	public static final int POST = 2;
	public static final int PUT = 3;
	public static final int DELETE = 4;
	public static final String EXTRA_HTTP_VERB = "net.neilgoodman.android.restservicetutorial.EXTRA_HTTP_VERB";
	public static final String EXTRA_FILES = "EXTRA_FILES";
	public static final String EXTRA_PARAMS = "net.neilgoodman.android.restservicetutorial.EXTRA_PARAMS";
	public static final String EXTRA_RESULT_RECEIVER = "net.neilgoodman.android.restservicetutorial.EXTRA_RESULT_RECEIVER";
	public static final String REST_RESULT = "net.neilgoodman.android.restservicetutorial.REST_RESULT";
	public static final int STATE_STOP = 8000;
	public static final int STATE_RUN = 8001;
	public static final int STATUS_SUCCESS = 8002;
	public static final int STATUS_ERROR = 8003;
	public static final int STATUS_COMPLETE = 8004;
	/**
	 * Result code of the per-entry progress bundles; a run then closes with STATUS_SUCCESS or
	 * STATUS_ERROR.
	 */
	public static final int UPDATE_PROGRESS = 8344;
	/**
	 * Static, so all instances share it; onHandleIntent sets STATE_RUN at the start of each intent
	 * and delete sets STATE_STOP to end the run.
	 */
	private static int mState;
	/**
	 * Name of the entry delete last tried to remove.
	 */
	private String mName = "";

	/**
	 * The platform creates services through this no-argument constructor, which gives the worker
	 * thread an empty name.
	 */
	public FilesService() {
		this("");
	}

	public FilesService(String name) {
		super(name);
	}

	@Override
	public void onDestroy() {
		Helper.loge("Destory Service");
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		@SuppressWarnings("unchecked")
		ArrayList<File> files = (ArrayList<File>) extras.getSerializable(EXTRA_FILES);
		ResultReceiver receiver = (ResultReceiver) extras.getParcelable(EXTRA_RESULT_RECEIVER);
		mState = STATE_RUN;
		try {
			// size is read once, so in a full run of 3 entries the receiver gets progress 1/3, 2/3
			// and 3/3.
			int size = files.size();
			Helper.logi("onHandleIntent count: " + size);
			for (int i = 0; i < size; i++) {
				if (mState == STATE_STOP) {
					Helper.logi("stop 1");
					break;
				}
				File file = files.get(i);
				Bundle resultData = new Bundle();
				resultData.putString(FilesFragment.FilesReceiver.RESULT_MESSAGE, file.getName());
				if (file.isDirectory()) {
					delete(file);
					file.exists();
				} else {
					delete(file);
					file.exists();
				}
				resultData.putInt(FilesFragment.FilesReceiver.RESULT_MAX, size);
				resultData.putInt(FilesFragment.FilesReceiver.RESULT_PROGRESS, i + 1);
				receiver.send(UPDATE_PROGRESS, resultData);
			}
			Bundle resultData = new Bundle();
			// A run stopped by a read-only or undeletable entry did not delete every file.
			receiver.send(mState == STATE_STOP ? STATUS_ERROR : STATUS_SUCCESS, resultData);
		} catch (Exception e) {
			Bundle resultData = new Bundle();
			resultData.putString(Intent.EXTRA_TEXT, e.toString());
			receiver.send(STATUS_ERROR, resultData);
			Helper.loge("Files Service Error: " + e.toString());
		}
	}

	private void delete(File... files) {
		// listFiles gives null for a directory it cannot list, and the null check covers that; an
		// empty array deletes nothing.
		if (files != null) {
			int l = files.length;
			for (int i = 0; i < l; i++) {
				// A read-only entry aborts the whole batch, and the break leaves the remaining
				// siblings untouched.
				if (!files[i].canWrite()) {
					Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
					intent.putExtra("error", files[i].getName() + " is read only");
					sendBroadcast(intent);
					mState = STATE_STOP;
					break;
				}
				{
					// Delete children first so the directory itself can be removed
					if (files[i].isDirectory())
						delete(files[i].listFiles());
					// A failure in any child propagates upward: the flag makes each enclosing call
					// stop before deleting its parent directory.
					if (mState == STATE_STOP)
						break;
					mName = files[i].getName();
					// A false return counts as an error only if the entry still exists; one that
					// is already gone counts as deleted.
					if (!files[i].delete()) {
						if (files[i].exists()) {
							Intent intent = new Intent(MyConstants.ACTION_ALERT_DIALOG);
							intent.putExtra("error", "Can not delete " + files[i].getName());
							sendBroadcast(intent);
							mState = STATE_STOP;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Lists the .cfg files directly inside workingDir; the null directory filter keeps
	 * FileUtils.listFiles from descending into subdirectories.
	 */
	private Collection getListOfAllConfigFiles(String workingDir) {
		File dir = new File(workingDir);
		IOFileFilter fileFilter = new WildcardFileFilter("*.cfg");
		return FileUtils.listFiles(dir, fileFilter, null);
	}
}
