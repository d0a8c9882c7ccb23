/*
 * Activity whose onCreate only defers to the platform, adding no behaviour of its own.
 */
package com.lorvivio.android;

import android.app.Activity;
import android.os.Bundle;

public class LorvivioActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
