/*
 * Builds the settings screen from the settings XML resource. PreferenceActivity stores each
 * changed value itself, so no saving code is needed here.
 */
package com.lorvivio.android.apps.discoverer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dortador.lindamanager.R;

/**
 * The file manager's settings, kept in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
