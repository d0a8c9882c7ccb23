/*
 * Hosts AppsFragment as the whole content view and inherits BaseActivity's routing of the back key
 * and key-up events.
 */
package com.lorvivio.android.apps.apps;

import android.os.Bundle;

import com.lorvivio.android.app.BaseActivity;

/**
 * The app manager: the installed apps' list.
 */
public class AppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new AppsFragment()).commit();
        }
    }
}
