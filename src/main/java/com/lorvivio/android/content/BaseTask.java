/*
 * AsyncTask that fetches a Uri and parses it in the background. params[0] must be the Uri. For
 * http, params[1] must be an Integer cache policy. An "http" Uri is streamed through HttpRequest
 * into onParse(InputStream), and a file Uri goes to onParse(File). Any other scheme, including
 * https, is logged and yields null.
 */
package com.lorvivio.android.content;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import com.lorvivio.android.Helper;
import com.lorvivio.android.http.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public abstract class BaseTask<D> extends AsyncTask<Object, Integer, D> {
	protected Uri mUri;

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected D doInBackground(Object... params) {
		if (!isCancelled()) {
			// Must run before the scheme is read, because it is what fills mUri.
			onGetParams(params);
			String scheme = mUri.getScheme();
			if ("http".equals(scheme)) {
				try {
					HttpRequest http = new HttpRequest();
					InputStream is = http.execute(mUri.toString(), (Integer) params[1]);
					try {
						// The finally block closes the stream even when onParse throws. An
						// IOException from the request or from parsing is logged and ends in null.
						return onParse(is);
					} finally {
						IOUtils.closeQuietly(is);
					}
				} catch (IOException e) {
					Helper.loge("BaseTask - " + e.toString());
				}
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				return onParse(new File(mUri.getPath()));
			} else {
				Helper.loge("BaseTask - Unknown scheme: " + scheme);
			}
		}
		return null;
	}

	/**
	 * Subclasses that override this must still set mUri, or doInBackground fails on null.
	 */
	protected void onGetParams(Object... params) {
		mUri = (Uri) params[0];
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(D data) {
		if (isCancelled()) {

		} else {

		}
	}

	public Uri getUri() {
		return mUri;
	}

	protected abstract D onParse(InputStream is) throws IOException;

	protected abstract D onParse(File file);

}
