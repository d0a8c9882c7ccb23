/*
 * Keeps one process-wide LRU cache of bitmaps keyed by URI string, sized at one eighth of the VM's
 * maximum heap and measured in kilobytes. The cache exists only after findOrCreateCache has run;
 * until then, adding does nothing and lookups return null. ImageWorker.loadImage therefore calls
 * findOrCreateCache before its lookup.
 */
package com.lorvivio.android.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.lorvivio.android.Helper;

/**
 * 管理内存缓存对象
 */
public class CacheUtils {
	/**
	 * Policies passed to HttpRequest.execute: 0 fetches from the server, and 3 asks only for a
	 * cached response.
	 */
	public static final int CACHE_POLICY_DEFAULT = 0;
	public static final int CACHE_POLICY_DONT_LOAD = 3;
	public static final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/**
	 * For example, a 256 MB heap gives MAX_MEMORY 262144 KB and CACHE_SIZE 32768 KB.
	 */
	public static final int CACHE_SIZE = MAX_MEMORY / 8;
	private static LruCache<String, Bitmap> mMemoryCache;

	public static LruCache<String, Bitmap> findOrCreateCache() {
		if (null == mMemoryCache) {
			mMemoryCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int bytes = bitmap.getByteCount() / 1024;
					// A bitmap under 1 KB would count 0; rounding it to 1 keeps every entry
					// counted against the limit.
					return bytes == 0 ? 1 : bytes;
				}
			};
		}
		return mMemoryCache;
	}

	/**
	 * 存入内存缓存
	 * @param uri    缓存键
	 * @param bitmap 图片
	 */
	public static final void addBitmapToMemoryCache(String uri, Bitmap bitmap) {
		// An existing entry for the key is kept, so a second decode of the same URI does not
		// replace it.
		if (null != mMemoryCache && null == mMemoryCache.get(uri)) mMemoryCache.put(uri, bitmap);
	}

	/**
	 * 从内存缓存找图片
	 * @param uri 缓存键
	 */
	public static final Bitmap getBitmapFromMemCache(String uri) {
		if (null != mMemoryCache) {
			Bitmap bitmap = mMemoryCache.get(uri);
			if (null != bitmap) {
				Helper.logd("Memory cache hit");
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * 清空内存缓存
	 */
	public static final void clearCache() {
		if (null != mMemoryCache) {
			mMemoryCache.evictAll();
			Helper.logd("Memory cache hit");
		}
	}
}
