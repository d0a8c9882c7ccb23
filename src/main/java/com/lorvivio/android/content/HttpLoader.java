/*
 * Loader that fetches one URL and hands the response stream to a subclass parser. The constructor
 * makes sure a process-wide HTTP response cache exists. loadInBackground then requests with the
 * stored cache policy and closes the stream after parsing.
 */
package com.lorvivio.android.content;

import android.content.Context;
import android.net.Uri;
import android.net.http.HttpResponseCache;

import com.lorvivio.android.Helper;
import com.lorvivio.android.http.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public abstract class HttpLoader<D> extends BaseLoader<D> {

	private int mCachePolicy;

	public HttpLoader(Context context, String http, int cachePolicy) {
		super(context, Uri.parse(http));
		mCachePolicy = cachePolicy;
		// The cache lives in an "http" folder under the app's external cache directory.
		File httpCacheDir = new File(context.getExternalCacheDir(), "http");
		Helper.logd(httpCacheDir.getAbsolutePath());
		// 16 × 1024 × 1024 = 16,777,216 bytes.
		long httpCacheSize = 16 * 1024 * 1024; // 16 MiB
		try {
			// The cache is installed only once per process, and later loaders reuse it along with
			// its size and folder.
			if (HttpResponseCache.getInstalled() == null)
				HttpResponseCache.install(httpCacheDir, httpCacheSize);
			Helper.logd("Request Count: " + HttpResponseCache.getInstalled().getRequestCount());
			Helper.logd("Network Count: " + HttpResponseCache.getInstalled().getNetworkCount());
			Helper.logd("Hit Count:     " + HttpResponseCache.getInstalled().getHitCount());
		} catch (IOException ioe) {
			Helper.loge(ioe.toString());
		}
	}

	@Override
	public D loadInBackground() {
		D d = null;
		try {
			HttpRequest http = new HttpRequest();
			InputStream is = http.execute(mUri.toString(), mCachePolicy);
			try {
				d = onParse(is);
			} finally {
				IOUtils.closeQuietly(is);
			}
		} catch (Exception e) {
			Helper.loge("HttpLoader: " + e.toString());
		}
		return d;
	}

	protected abstract D onParse(InputStream is) throws Exception;

}
