/*
 * Opens an HttpURLConnection with fixed timeouts and gzip/deflate support, then applies a cache
 * policy from CacheUtils. For a 2xx status it returns the body stream, decompressed or buffered;
 * for other statuses it returns the error stream. It returns null when the connection cannot be
 * opened or an IOException occurs.
 */
package com.lorvivio.android.http;

import com.lorvivio.android.Helper;
import com.lorvivio.android.util.CacheUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class HttpRequest {
	
	public static boolean isSuccess(int status) {
		// Only 2xx codes count: 200 and 204 pass, while 304 and 404 do not.
		return status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE;
	}
	
	public InputStream execute(String url, int cachePolicy) {
		InputStream is = null;
		int status = 0;
		HttpURLConnection theRequest = null;
		Helper.logi("  Request URL: " + url);
		try {
			theRequest = (HttpURLConnection) new URL(url).openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 无法建立连接时直接返回
		if (null == theRequest) return null;
		// 设置超时
		theRequest.setConnectTimeout(10000);
		// Timeouts are in milliseconds: 10 s to connect and 15 s for each read.
		theRequest.setReadTimeout(15000);
		// 声明压缩支持
		theRequest.setRequestProperty("Accept-Encoding", "gzip,deflate");
		try {
			// 缓存策略
			switch (cachePolicy) {
			// The max-stale value is 60*60*24*28 = 2,419,200 seconds, so a cached copy up to 28
			// days stale is accepted. This branch skips connect(); getResponseCode below then
			// opens the connection itself.
			case CacheUtils.CACHE_POLICY_DONT_LOAD:
				// 不去服务器请求最新资源，使用缓存
				theRequest.addRequestProperty("Cache-Control", "only-if-cached,max-stale=" + 60 * 60 * 24 * 28);
				break;
			// 请求最新资源
			default:
				theRequest.connect();
				break;
			}
			// The call blocks until the response headers arrive and throws IOException on timeout
			// or network failure, which the catch below turns into null.
			status = theRequest.getResponseCode();
			Helper.logi("  Request Method: " + theRequest.getRequestMethod());
			Helper.logi("  Status Code: " + status);
			Helper.logi("▼ Request Headers");
			Helper.logi("   Cache-Control: " + theRequest.getRequestProperty("Cache-Control"));
			Helper.logi("▼ Response Headers");
			Helper.logi("   Cache-Control: " + theRequest.getHeaderField("Cache-Control"));
			if (isSuccess(status)) {
				String encoding = theRequest.getContentEncoding();
				Helper.logi("  Content-Encoding: " + encoding);
				Helper.logd("Before getInputStream");
				is = theRequest.getInputStream();
				Helper.logd("After getInputStream");
				if (null != encoding) {
					if (encoding.equalsIgnoreCase("gzip")) {
						is = new GZIPInputStream(is);
					} else {
						if (encoding.equalsIgnoreCase("deflate")) {
							// The true argument selects raw deflate data with no zlib header or
							// checksum.
							Inflater inflater = new Inflater(true);
							is = new InflaterInputStream(is, inflater);
						}
					}
				} else {
					// Only uncompressed bodies get buffered; compressed ones are wrapped by their
					// decompressing stream alone.
					BufferedInputStream bis = new BufferedInputStream(is);
					is = bis;
				}
			} else {
				is = theRequest.getErrorStream();
			}
		} catch (IOException ioe) {
			// Failures while connecting or reading headers end the same way as a failed
			// openConnection: the caller gets null.
			Helper.loge("HttpURLConnection Error: " + ioe.toString());
			is = null;
		}
		return (is);
	}
}
