package com.lorvivio.android.widget;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class VersionHelper {
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		// Before Gingerbread there is no way to ask, so storage is treated as removable.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Environment
				.isExternalStorageRemovable() : true;
	}

	/**
	 * Per-app heap limit in megabytes, usable for sizing caches.
	 */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
