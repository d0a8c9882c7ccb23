/*
 * Orders installed apps by their APK file's last-modified time, oldest first, through one shared
 * instance.
 */
package com.lorvivio.android.apps.apps.comparator;

import com.lorvivio.android.Helper;
import com.lorvivio.android.apps.apps.models.InstalledInfo;

import java.util.Comparator;

public class DateModified implements Comparator<InstalledInfo> {

    private static final Comparator<InstalledInfo> instance = new DateModified();

    public static Comparator<InstalledInfo> getInstance() {
        return instance;
    }

    @Override
    public int compare(InstalledInfo f1, InstalledInfo f2) {
        // Logs the first app's label on every comparison.
        Helper.loge(f1.label);
        // The long difference is reduced to -1, 0 or 1 because an int cast could lose the sign:
        // 5000 minus 2000 gives 3000, so 1.
        long result = f1.apk.lastModified() - f2.apk.lastModified();
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
