/*
 * Wraps android.util.Log so every message goes out under one shared tag. It also answers two
 * device questions from a Context: whether the screen size class is large or above, and whether an
 * active network is connected. Everything is static and keeps no state.
 */
package com.lorvivio.android;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Logging under one tag, and the device checks the screens ask for.
 */
public class Helper {
    /**
     * Shared by all five log methods, so filtering logcat on this one tag shows all of the app's
     * messages.
     */
    private static final String TAG = "Lorvivio";

    public static void logv(String msg) {
        Log.v(TAG, msg);
    }

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }

    public static void logw(String msg) {
        Log.w(TAG, msg);
    }

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        // Masking keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int, so the comparison below sees just the size class.
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both end as false instead of
        // a NullPointerException.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
