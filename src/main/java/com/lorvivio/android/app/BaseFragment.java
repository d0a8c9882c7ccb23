/*
 * Base for loader-driven fragments: onCreate takes an inflater and the default preferences,
 * onActivityCreated runs the subclass's onInitialize and then starts loader 0 with this fragment
 * as callbacks, and reload restarts that loader. Menu items and F1/F5 key releases go to the
 * abstract onOperate(id, item) with a null item. Helpers launch activities, turning launch
 * failures into a long Toast, and read int preferences limited to allowed values.
 */
package com.lorvivio.android.app;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvivio.android.Constants;
import com.lorvivio.android.Helper;
import com.lorvivio.android.R;
import com.lorvivio.android.content.BaseLoader;
import com.lorvivio.android.util.CacheUtils;

import java.util.Arrays;

public abstract class BaseFragment<T, D> extends Fragment implements LoaderManager.LoaderCallbacks<D>,
        BaseActivity.OnBackPressedListener, BaseActivity.OnKeyUpListener, Constants {

    protected Uri mUri;
    /**
     * Each fragment inflates with its own activity. The preferences are static, set by each
     * fragment created, and the same for every activity of the app.
     */
    protected LayoutInflater mInflater;
    protected static SharedPreferences mPreferences;
    private BaseLoader<D> mLoader;
    /**
     * Starts at CACHE_POLICY_DONT_LOAD; reload() sets it to CACHE_POLICY_DEFAULT before
     * restarting the loader.
     */
    protected int mCachePolicy = CacheUtils.CACHE_POLICY_DONT_LOAD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mInflater == null) {
            mInflater = LayoutInflater.from(getActivity());
            mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onInitialize comes before initLoader, so the adapter that onLoadFinished fills exists
        // before the loader can deliver data.
        onInitialize(savedInstanceState);
        mLoader = (BaseLoader<D>) getLoaderManager().initLoader(0, null, this);
    }

    protected void reload() {
        reload(false);
    }

    /**
     * The policy is set before restartLoader; refresh reaches onCreateLoader under the key
     * addHistory, not under a refresh key.
     */
    protected void reload(boolean refresh) {
        Helper.logi("reload");
        mCachePolicy = CacheUtils.CACHE_POLICY_DEFAULT;
        Bundle args = new Bundle();
        args.putBoolean("addHistory", refresh);
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onOperate(item.getItemId());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Helper.logi("Fragment onKeyUp keyCode: " + keyCode);
        // Enter, Search and Escape are consumed without action, F1 and F5 map to help and refresh,
        // and other keys are left unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_ESCAPE:
                return true;
            case KeyEvent.KEYCODE_F1:
                return onOperate(R.id.action_help);
            case KeyEvent.KEYCODE_F5:
                return onOperate(R.id.action_view_refresh);
            default:
                return false;
        }
    }

    protected boolean onOperate(int id) {
        return onOperate(id, null);
    }

    protected abstract boolean onOperate(int id, T item);

    protected abstract void onInitialize(Bundle savedInstanceState);

    protected final void startActivitySafely(Intent intent) {
        startActivitySafely(intent, true);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK to the caller's intent by default; when no activity matches or
     * permission is denied, the error is logged and toasted instead of thrown.
     */
    protected final void startActivitySafely(Intent intent, boolean newTask) {
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) { // No application can handle
            // this kind of intent.
            Helper.loge(anfe.toString());
            postError(anfe.toString());
        } catch (SecurityException se) { // Not allowed.
            Helper.loge(se.toString());
            postError(se.toString());
        }
    }

    /**
     * Falls back to defValue when the stored int is not in values, e.g. stored 3 with values
     * {1,2,4} gives defValue. The caller's array is sorted in place for binarySearch, and defValue
     * itself is not checked.
     */
    protected final int getIntFromPrefSafely(String key, int defValue, int[] values) {
        int value = mPreferences.getInt(key, defValue);
        Arrays.sort(values);
        if (Arrays.binarySearch(values, value) < 0) {
            value = defValue;
        }
        return value;
    }

    protected final void postError(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
