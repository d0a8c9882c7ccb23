/*
 * Shared constants that classes pick up by implementing this interface: a local HTTP address,
 * fixed and Environment-derived directories, a media-mounted broadcast Intent for the external
 * storage directory, and lists of image and video file extensions.
 */
package com.lorvivio.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public interface Constants {
    String LOCAL = "http://10.0.2.2:8888/";
    File FILE_ROOT = new File("/");
    File FILE_DATA = Environment.getDataDirectory();
    File FILE_EXTERNAL_STORAGE = Environment.getExternalStorageDirectory();
    File FILE_EXTERNAL_SD = new File("/mnt/sdcard/external_sd");
    File FILE_EXTSDCARD = new File("/storage/extSdCard");
    File FILE_SYSTEM = Environment.getRootDirectory();
    File FILE_CACHE = Environment.getDownloadCacheDirectory();
    // Virtual directory
    File FILE_PROC = new File("/proc");
    File FILE_SYS = new File("/sys");
    // Intent
    Intent INTENT_MEDIA_MOUNTED = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(FILE_EXTERNAL_STORAGE));

    /**
     * Extensions are lowercase and have no leading dot; the lists are mutable static ArrayLists,
     * so a change made through one implementer is seen by all.
     */
    ArrayList<String> IMAGE_EXTENSIONS = new ArrayList<>(Arrays.asList("jpg", "jpeg", "jpe", "png", "bmp", "gif"));
    ArrayList<String> VIDEO_EXTENSIONS = new ArrayList<>(Arrays.asList("mpg", "mp4"));
}
