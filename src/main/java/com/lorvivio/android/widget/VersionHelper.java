package com.lorvivio.android.widget;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class VersionHelper {
	@TargetApi(9)
	public static boolean isExternalStorageRemovable() {
		// Before API 9 there is no way to ask, so storage is treated as removable.
		return Build.VERSION.SDK_INT >= 9 ? Environment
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
