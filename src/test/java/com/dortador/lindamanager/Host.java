/*
 * Test helpers that stand in for the device around Robolectric. startDevice must run first: it
 * routes AsyncTask work onto a pool and counts it in running, which settle, waitFor and finish
 * poll alongside the paused main looper. startServices starts the services the app asked for, and
 * finish waits for each to stop itself. texts walks a view tree to read what the screen shows.
 */
package com.dortador.lindamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivio.android.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the start and the tests: disk sizes for StatFs, the main looper and
 * background loads run until quiet, and the services that the app started run and stopped.
 */
public class Host {

    /**
     * Counts AsyncTask jobs handed to the pool and not yet done. It is raised before the job is
     * submitted, so settle never sees zero while a job is queued but not yet started.
     */
    private static final AtomicInteger running = new AtomicInteger();

    /**
     * Starts the app's process afresh: mounts the SD card and registers the real size of the disk
     * that holds each folder, in StatFs' 4096-byte blocks. Background tasks from here on are counted,
     * so settle() can wait for them.
     */
    public static void startDevice() {
        // A cached pool runs any number of tasks at once instead of queueing them behind each
        // other.
        ExecutorService pool = Executors.newCachedThreadPool();
        // Every AsyncTask executed from this point on goes through this executor.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Lowered in finally, so a task that throws still drops the count and settle
                    // does not wait out its full limit.
                    running.decrementAndGet();
                }
            });
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both folders are created and registered with the host disk's own totals, so StatFs
        // queries on them get answers. Tests may then override the figures with registerDisk.
        for (File dir : new File[] { Constants.FILE_DATA, Constants.FILE_EXTERNAL_STORAGE }) {
            dir.mkdirs();
            registerDisk(dir, dir.getTotalSpace(), dir.getUsableSpace());
        }
    }

    public static void registerDisk(File dir, long total, long free) {
        // Converts sizes into 4096-byte block counts, so 1000 MiB becomes 256000 blocks. Free and
        // available blocks are given the same value. The int cast holds block counts below 2^31,
        // which means totals under 8 TiB.
        ShadowStatFs.registerStats(dir, (int) (total / 4096), (int) (free / 4096), (int) (free / 4096));
    }

    /** Runs the main looper and waits for background loads until nothing is left to do. */
    public static void settle() {
        int quiet = 0;
        // Stops after three passes in a row with no running task, or after 2000 passes. Needing
        // several quiet passes gives work queued by the idled messages a chance to show up in the
        // count. Each busy pass sleeps 10 ms.
        for (int i = 0; i < 2000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() > 0) {
                quiet = 0;
                sleep();
            } else {
                quiet++;
            }
        }
    }

    /** Gives each installed package a size, its apk's length, as the system's size query would. */
    public static void registerPackageSizes() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            PackageStats stats = new PackageStats(info.packageName);
            // A package without a sourceDir gets size 0.
            stats.codeSize = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
            // Adds the package again together with these stats, so the shadow's size query returns
            // them.
            shadowOf(pm).addPackage(pm.getPackageInfo(info.packageName, 0), stats);
        }
    }

    private static void sleep() {
        try {
            // Each wait step lasts 10 ms. An interrupt becomes an unchecked exception, so the test
            // fails instead of spinning.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts each service the app asked for, as the system would. */
    public static List<ServiceController<? extends Service>> startServices() throws Exception {
        List<ServiceController<? extends Service>> started = new ArrayList<>();
        Intent intent;
        // Takes intents in the order they were started until none are left. Services started by
        // the services launched here are picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The intent must name its component explicitly, and the class must extend Service or
            // asSubclass throws.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            // Start ids run 1, 2, 3 and so on in start order.
            controller.create().startCommand(0, started.size() + 1);
            started.add(controller);
        }
        return started;
    }

    /** Waits until each service has stopped itself, then destroys it, as the system would. */
    public static void finish(List<ServiceController<? extends Service>> started) {
        for (ServiceController<? extends Service> controller : started) {
            // Waits up to 3000 steps of 10 ms, about 30 s per service, then destroys the service
            // whether or not it stopped.
            for (int i = 0; i < 3000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            controller.destroy();
        }
        // Settling afterwards lets work posted while the services stopped and were destroyed
        // finish.
        settle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each idle, so a condition that already holds costs
        // nothing. The final settle runs whether the condition held or the wait timed out.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        settle();
    }

    public static void runServices() throws Exception {
        // Starts every queued service and waits until all have stopped.
        finish(startServices());
    }

    /** The texts of the visible text views below root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text is left out. Buttons are TextViews too, so their labels appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, which is their normal drawing order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(Dialog dialog) {
        // Reads the dialog's whole window, including its title and buttons.
        return texts(dialog.getWindow().getDecorView());
    }
}
