/*
 * Stores at most one listener of each kind in protected fields, which a subclass or its fragment
 * assigns. Each event goes to the stored listener first, and the platform's own handling runs only
 * when no listener is set or the listener returns false.
 */
package com.lorvivio.android.app;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Hands the back key and key-up events to a fragment first; the activity handles what the
 * listener does not consume.
 */
public class BaseActivity extends Activity {
    /**
     * Null means nothing is intercepted. Assigning a new listener replaces the old one.
     */
    protected OnBackPressedListener mOnBackPressedListener;
    protected OnKeyUpListener mOnKeyUpListener;

    @Override
    public void onBackPressed() {
        if (mOnBackPressedListener == null || !mOnBackPressedListener.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A listener that returns true has consumed the key, so the default handling in super is
        // skipped.
        if (mOnKeyUpListener != null && mOnKeyUpListener.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    public interface OnKeyUpListener {
        boolean onKeyUp(int keyCode, KeyEvent event);
    }
}
