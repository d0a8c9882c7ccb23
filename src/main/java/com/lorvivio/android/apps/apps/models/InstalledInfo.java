/*
 * Collects one app's label, APK file and version name from PackageManager. It then asks for the
 * app's storage sizes through a reflective call to getPackageSizeInfo. An observer stub fills in
 * the size fields from the callback thread and releases a latch on which the constructor waits. If
 * the method is missing or the call fails, every size stays zero.
 */
package com.lorvivio.android.apps.apps.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.text.format.Formatter;

import com.lorvivio.android.Helper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Snapshot of one installed app. The size fields stay zero and sizeStr stays null until the
 * asynchronous stats callback runs; the constructor waits up to a second for it.
 */
public class InstalledInfo {
    public ApplicationInfo info;
    public Drawable icon;
    public String label;
    public File apk;
    public String versionName;
    /**
     * Raw byte counts copied from PackageStats. The external code figure also counts OBB files,
     * and the external data figure also counts media.
     */
    public long codeSize;
    public long dataSize;
    public long cacheSize;
    public long externalCodeSize;
    public long externalDataSize;
    public long externalCacheSize;
    /**
     * Code plus data, not counting cache.
     */
    public long internalSize;
    /**
     * Covers every external size, external cache included.
     */
    public long externalSize;
    /**
     * Counts neither cache. For example, code 10, data 5, cache 2, external code 1, external data
     * 3 and external cache 4 give internalSize 15, externalSize 8 and size 19.
     */
    public long size;
    public String sizeStr;
    public Context mContext;

    public InstalledInfo(Context context, ApplicationInfo info) {
        this.info = info;
        apk = new File(info.sourceDir);
        PackageManager pm = context.getPackageManager();
        label = info.loadLabel(context.getPackageManager()).toString();
        try {
            // If the package cannot be found, versionName stays null.
            PackageInfo pi = pm.getPackageInfo(info.packageName, PackageManager.GET_SIGNATURES);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Blocks the calling thread until the stats arrive or the one-second wait runs out.
        getPackageStats(context, pm, info.packageName);
    }

    @Override
    public String toString() {
        return label;
    }

    // Package sizes are requested through reflection on getPackageSizeInfo and filled in by the observer callback
    private void getPackageStats(final Context context, PackageManager packageManager, String packageName) {
        // The count of one is released once, by the observer.
        final CountDownLatch completed = new CountDownLatch(1);
        try {
            // Looked up on the runtime class of the manager. If no such method exists,
            // NoSuchMethodException is swallowed and the sizes stay zero.
            Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfo.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    codeSize = pStats.codeSize;
                    dataSize = pStats.dataSize;
                    cacheSize = pStats.cacheSize;
                    externalCodeSize = pStats.externalCodeSize + pStats.externalObbSize;
                    externalDataSize = pStats.externalDataSize + pStats.externalMediaSize;
                    externalCacheSize = pStats.externalCacheSize;
                    internalSize = pStats.codeSize + pStats.dataSize;
                    externalSize = externalCodeSize + externalDataSize + externalCacheSize;
                    size = internalSize + externalCodeSize + externalDataSize;
                    // A negative total shows the system's unknown-name string rather than a
                    // formatted size.
                    sizeStr = size >= 0 ? Formatter.formatFileSize(context, size) : context.getString(android.R.string.unknownName);
                    completed.countDown();
                }
            });
            // The callback comes on another thread; waiting lets the loader sort by size.
            completed.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see the interruption.
            Thread.currentThread().interrupt();
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException ite) {
            // Logs the message of the exception thrown inside the invoked method.
            Helper.loge(ite.getTargetException().getLocalizedMessage());
        } catch (NoSuchMethodException e) {
        }
    }
}
