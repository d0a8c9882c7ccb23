/*
 * A Robolectric shadow for the hidden PackageMonitor class. Both methods are replaced with empty
 * bodies, so a monitor registered during a test never reaches the package manager and never gets a
 * callback.
 */
package com.dortador.lindamanager;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part that Robolectric lacks on SDK 35: package monitors (ShareActionProvider's
 * history model registers one) register with no package-manager callback, as no package changes
 * while a test runs.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    /**
     * The parameters must match the real method's signature for Robolectric to bind this
     * implementation.
     */
    @Implementation
    protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
    }

    @Implementation
    protected void unregister() {
    }
}
