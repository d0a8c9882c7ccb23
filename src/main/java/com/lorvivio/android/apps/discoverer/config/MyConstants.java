/*
 * Shared constants that FileService implements to use unqualified: two run-state values, intent
 * actions built on one common prefix for requested file operations and the broadcasts sent back,
 * and a prebuilt size-result intent.
 */
package com.lorvivio.android.apps.discoverer.config;

import android.content.Intent;

public interface MyConstants {

    /**
     * Values stored in FileService's state field; its loops check for STATE_STOP between items to
     * end early.
     */
    final int STATE_STOP = 0;

    final int STATE_RUN = 1;

    final String ACTION_PREFIX = "com.lorvivio.android";
    final String ACTION_COPY_LOCAL_TO_SAMBA = ACTION_PREFIX + ".intent.action.COPY_LOCAL_TO_SAMBA";
    final String ACTION_COPY_SAMBA_TO_LOCAL = ACTION_PREFIX + ".intent.action.COPY_SAMBA_TO_LOCAL";
    final String ACTION_MOVE_LOCAL_TO_SAMBA = ACTION_PREFIX + ".intent.action.MOVE_LOCAL_TO_SAMBA";
    final String ACTION_MOVE_SAMBA_TO_LOCAL = ACTION_PREFIX + ".intent.action.MOVE_SAMBA_TO_LOCAL";
    final String ACTION_FILE_SERVICE_FINISHED = ACTION_PREFIX + ".intent.action.SERVICE_FINISHED";
    final String ACTION_FILE_EXISTS = ACTION_PREFIX + ".action.FILE_EXISTS";
    final String ACTION_ALERT_DIALOG = ACTION_PREFIX + ".action.ALERT_DIALOG";
    final String ACTION_COMPUTE = ACTION_PREFIX + ".intent.action.COMPUTE";
    final String ACTION_FILE_COMPUTED = ACTION_PREFIX + ".intent.action.FILE_COMPUTED";
    final String ACTION_COPY = ACTION_PREFIX + ".intent.action.COPY";
    final String ACTION_MOVE = ACTION_PREFIX + ".intent.action.MOVE";
    final String ACTION_RENAME = ACTION_PREFIX + ".intent.action.RENAME";
    final String ACTION_REFRESH = ACTION_PREFIX + ".intent.action.REFRESH";
    final String ACTION_COMPRESS = ACTION_PREFIX + ".intent.action.COMPRESS";
    final String ACTION_EXTRACT = ACTION_PREFIX + ".intent.action.EXTRACT";

    /**
     * One shared Intent, created once when the interface is initialized and sent each time a size
     * computation ends.
     */
    final Intent INTENT_FILE_COMPUTED = new Intent(MyConstants.ACTION_FILE_COMPUTED);
}
