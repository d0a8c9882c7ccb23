/*
 * Hosts a two-page pager with a narrow sidebar beside a file list, and routes item selections
 * between them. When the sidebar picks a file uri, the file fragment loads that directory. When
 * the file fragment reports a uri, the sidebar marks the matching row as checked. The pager
 * adapter creates the fragments and keeps the fields pointed at the fragments actually shown,
 * including the back-press and key-up listeners inherited from the base activity.
 */
package com.lorvivio.android.apps.discoverer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.lorvivio.android.Helper;
import com.lorvivio.android.R;
import com.lorvivio.android.app.AdapterFragment;
import com.lorvivio.android.app.BaseActivity;
import com.lorvivio.android.apps.apps.AppsFragment;
import com.lorvivio.android.apps.files.FilesFragment;
import com.lorvivio.android.apps.files.SmbsFragment;
import com.lorvivio.android.widget2.DummySectionFragment;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements AdapterFragment.OnItemSelectedListener, ActionBar.TabListener {
    private SidebarFragment mSidebarFragment;
    private FilesFragment mFilesFragment;
    private SmbsFragment mSmbFilesFragment;
    private AppsFragment mAppsFragment;
    private SectionsPagerAdapter mPagerAdapter;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dortador.lindamanager.R.layout.activity_main);
        final ActionBar actionBar = getActionBar();
        // With tab navigation the tab listener methods below are required, though they do nothing
        // here.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setHomeButtonEnabled(true);
        mPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // Starts on the file list page rather than the sidebar.
        mPager.setCurrentItem(1, true);
        // mFilesFragment is first set by the SectionsPagerAdapter constructor, so the adapter must
        // be created before these listeners are assigned.
        mOnBackPressedListener = mFilesFragment;
        mOnKeyUpListener = mFilesFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case com.dortador.lindamanager.R.id.action_help:
                try {
                    // Opens this app's own store page. If no activity can handle the market uri,
                    // or the launch is refused, nothing happens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException | SecurityException ignored) {
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onItemSelected(Uri uri, Fragment caller) {
        // Which fragment made the call decides the direction: sidebar picks drive the file list,
        // and file-list uris drive the sidebar check.
        if (caller.equals(mSidebarFragment)) {
            String scheme = uri.getScheme();
            Helper.loge(uri.toString());
            // A missing or empty scheme is treated the same as a file uri, and its path is loaded
            // as a directory.
            if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
                ArrayList<File> uris = new ArrayList<>();
                // Only the uri's path is used. The file fragment receives a one-element list, even
                // if that path is not a directory.
                uris.add(new File(uri.getPath()));
                if (mFilesFragment != null) {
                    mFilesFragment.load(uris);
                } else {
                    Helper.loge("mFilesFragment is null");
                }
            } else if ("discoverer".equals(scheme)) {
                String authority = uri.getHost();
                if ("apps".equals(authority)) {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    } catch (ActivityNotFoundException | SecurityException ignored) {
                    }
                } else if ("help".equals(authority)) {
                } else {
                    Helper.loge("Unknown uri host: " + uri.toString());
                }
            } else {
                Helper.loge("Unknown uri scheme: " + uri.toString());
            }
        } else if (caller.equals(mFilesFragment)) {
            if (mSidebarFragment != null) {
                mSidebarFragment.setChecked(uri);
            } else {
                Helper.loge("mFilesFragment is null");
            }
        }
    }

    /**
     * The two fragment fields are created once in the constructor, so getItem hands back those
     * same instances rather than new ones.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mSidebarFragment = new SidebarFragment();
            mFilesFragment = new FilesFragment();
            mSmbFilesFragment = new SmbsFragment();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = mSidebarFragment;
                    break;
                case 1:
                    fragment = mFilesFragment;
                    break;
                default:
                    fragment = new DummySectionFragment();
                    Bundle args = new Bundle();
                    args.putInt("section_number", position + 1);
                    fragment.setArguments(args);
            }
            return fragment;
        }

        /**
         * After a restart the pager shows the fragments the system restored, without calling
         * getItem, so the fields are pointed at what it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                mSidebarFragment = (SidebarFragment) fragment;
            } else if (position == 1) {
                mFilesFragment = (FilesFragment) fragment;
                mOnBackPressedListener = mFilesFragment;
                mOnKeyUpListener = mFilesFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Only positions 0 (sidebar) and 1 (files) are ever requested.
            return 2;
        }

        @Override
        public float getPageWidth(int position) {
            float size;
            switch (position) {
                case 0:
                    // Makes the sidebar 256 density-independent pixels wide, as a fraction of
                    // screen width. At density 2 on a 1080-pixel-wide screen that is 512 / 1080,
                    // about 0.47.
                    size = 256f * getResources().getDisplayMetrics().density / getResources().getDisplayMetrics().widthPixels;
                    break;
                default:
                    size = 1f;
            }
            return size;
        }
    }
}
