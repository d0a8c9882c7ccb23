/*
 * Orders installed apps by their size field, smallest first, through one shared instance.
 */
package com.lorvivio.android.apps.apps.comparator;

import com.lorvivio.android.apps.apps.models.InstalledInfo;

import java.util.Comparator;

public class Size implements Comparator<InstalledInfo> {

    private static final Comparator<InstalledInfo> instance = new Size();

    public static Comparator<InstalledInfo> getInstance() {
        return instance;
    }

    @Override
    public int compare(InstalledInfo f1, InstalledInfo f2) {
        // The long difference is reduced to its sign rather than cast to int: sizes 100 and 250
        // give -150, so -1.
        long result = f1.size - f2.size;
        if (result < 0) {
            return -1;
        } else if (result > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
