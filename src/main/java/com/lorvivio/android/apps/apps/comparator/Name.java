/*
 * Orders installed apps by label through one shared instance, so sorting follows locale rules
 * rather than raw character codes.
 */
package com.lorvivio.android.apps.apps.comparator;

import com.lorvivio.android.apps.apps.models.InstalledInfo;

import java.text.Collator;
import java.util.Comparator;

public class Name implements Comparator<InstalledInfo> {

    private static final Comparator<InstalledInfo> instance = new Name();
    /**
     * Collator.getInstance takes the default locale at the moment this single instance is built.
     */
    private final Collator collator = Collator.getInstance();

    public static Comparator<InstalledInfo> getInstance() {
        return instance;
    }

    @Override
    public int compare(InstalledInfo f1, InstalledInfo f2) {
        return collator.compare(f1.label, f2.label);
    }
}
