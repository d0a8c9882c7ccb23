/*
 * Inflates activity_zips as its whole screen. Key handling comes from BaseActivity.
 */
package com.lorvivio.android.apps.archives;

import android.os.Bundle;

import com.dortador.lindamanager.R;
import com.lorvivio.android.app.BaseActivity;

/**
 * Shows the zip archive of the file: uri that opened it.
 */
public class ZipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zips);
    }
}
