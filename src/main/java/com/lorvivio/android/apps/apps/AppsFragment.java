/*
 * Shows installed applications in a VFSFragment list. AppsLoader supplies InstalledInfo entries,
 * and onGetItemView binds each one to a row with section headers. A SearchView filters the adapter
 * by the text kept in grid_currentQuery, and that query is applied again whenever a load finishes.
 * A multi-choice action mode counts the checked rows, totals their sizes and sends menu actions to
 * onOperate. onOperate launches, uninstalls, opens settings for, or opens the store page of the
 * first selected app. A broadcast receiver maps package events onto the add, remove and invalidate
 * hooks.
 */
package com.lorvivio.android.apps.apps;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortador.lindamanager.R;
import com.lorvivio.android.Helper;
import com.lorvivio.android.apps.apps.content.AppsLoader;
import com.lorvivio.android.apps.apps.models.AppHolder;
import com.lorvivio.android.apps.apps.models.InstalledInfo;
import com.lorvivio.android.apps.files.VFSFragment;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends VFSFragment<InstalledInfo> {

    /**
     * Running total of the size field of every checked row, passed to Formatter.formatFileSize as
     * bytes; onDestroyActionMode sets it back to zero.
     */
    private long selectedDataSize;

    /**
     * Maps package broadcasts to list updates: added, removed and changed each name a single
     * package in the data URI.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The package name is the data URI's scheme-specific part, so
            // "package:com.example.app" yields "com.example.app". The batch broadcasts carry no data.
            String pkgName = intent.getData() == null ? null : intent.getData().getEncodedSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                addPackage(pkgName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                removePackage(pkgName);
            } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                invalidatePackage(pkgName);
            } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                    || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
                // The external-apps broadcasts name many packages in one extra instead of the data
                // URI.
                String[] pkgList = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
                if (pkgList == null || pkgList.length == 0) {
                    return;
                }
                // Only the available broadcast acts on the list, invalidating each named package
                // in turn.
                if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
                    for (String p : pkgList) {
                        invalidatePackage(p);
                    }
                }
            }
        }
    };

    /**
     * Current search text, or null when the box is empty or collapsed; onLoadFinished applies it
     * to freshly loaded data.
     */
    private String grid_currentQuery = null;

    void addPackage(String pkgName) {}

    void removePackage(String pkgName) {}

    /**
     * Refreshes one entry through the same two hooks used for added and removed packages, removing
     * before adding.
     */
    void invalidatePackage(String pkgName) {
        removePackage(pkgName);
        addPackage(pkgName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited listener that drives the contextual action mode for multi-select.
        mMultiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.fragment_apps_context, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports no menu change here; onItemCheckedStateChanged sets the
                // Open item's visibility instead.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                selectedDataSize = 0;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
                // Acts on the current selection, then closes the mode, which also resets
                // selectedDataSize through onDestroyActionMode.
                onOperate(item.getItemId(), getSelectedItems());
                mode.finish();
                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                final int checkedCount = mList.getCheckedItemCount();
                String format = getResources().getQuantityString(com.lorvivio.android.R.plurals.number_of_items_selected, checkedCount);
                mode.setTitle(String.format(format, checkedCount));
                // Checking rows of 2,000,000 and 3,000,000 bytes gives 5,000,000; unchecking the
                // first leaves 3,000,000, which the subtitle shows in readable units.
                if (checked) {
                    selectedDataSize += getItemAtPosition(position).size;
                } else {
                    selectedDataSize -= getItemAtPosition(position).size;
                }
                // With exactly one row checked, Open is shown only if the package manager has a
                // launch intent for that app; with more rows the item keeps the visibility it last
                // had.
                if (checkedCount == 1) {
                    final MenuItem openItem = mode.getMenu().findItem(R.id.action_item_open);
                    openItem.setVisible(getActivity()
                            .getPackageManager()
                            .getLaunchIntentForPackage(getSelectedItems().get(0).info.packageName) != null);
                }
                mode.setSubtitle(Formatter.formatFileSize(getActivity(), selectedDataSize));
            }
        };
    }

    @Override
    protected void ensureList() {
        super.ensureList();
    }

    @Override
    public Loader<List<InstalledInfo>> onCreateLoader(int i, Bundle bundle) {
        return new AppsLoader(
                getActivity(), Uri.parse("local://apps"),
                mPreferences.getBoolean(PREF_SHOW_HIDDEN_FILES, false), mSort, mSortOrder, mSortGroup) {
        };
    }

    @Override
    public void onLoadFinished(Loader<List<InstalledInfo>> loader, List<InstalledInfo> data) {
        super.onLoadFinished(loader, data);
        // Once the search box has filtered, the adapter shows the filter's copy: filter the new
        // data again.
        mAdapter.getFilter().filter(grid_currentQuery);
    }

    @Override
    protected View onGetItemView(InstalledInfo item, int position, View convertView, ViewGroup parent) {
        // A passed-in convertView is reused only when its holder's resource matches
        // mAdapterResource; otherwise a new row is inflated.
        AppHolder holder = new AppHolder();
        boolean updateHolder = true;
        if (convertView != null) {
            holder = (AppHolder) convertView.getTag();
            if (holder.resource != mAdapterResource) {
                updateHolder = true;
            } else {
                updateHolder = false;
            }
        }
        // On inflation, the holder, whether new or taken from the old view, is refilled. Date,
        // size and version are looked up only in details view, and header and divider only in list
        // and details view.
        if (updateHolder) {
            convertView = mInflater.inflate(mAdapterResource, parent, false);
            holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
            holder.title = (TextView) convertView.findViewById(android.R.id.title);
            if (mView == com.lorvivio.android.R.id.action_view_details) {
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.version = (TextView) convertView.findViewById(R.id.version);
            }
            switch (mView) {
                case com.lorvivio.android.R.id.action_view_list:
                case com.lorvivio.android.R.id.action_view_details:
                    holder.header = convertView.findViewById(com.lorvivio.android.R.id.section_header);
                    holder.header_title = (TextView) convertView.findViewById(com.lorvivio.android.R.id.header_title);
                    holder.divider = convertView.findViewById(com.lorvivio.android.R.id.list_divider);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (AppHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(getIcon(item));
        holder.title.setText(item.label);
        switch (mView) {
            case com.lorvivio.android.R.id.action_view_details:
                // Shows the APK file's modified time, or the platform's unknown-name string when
                // the file is missing.
                if (item.apk.exists()) {
                    holder.date.setText(DateFormat.format("M/d/yyyy h:mm AA", item.apk.lastModified()));
                } else {
                    holder.date.setText(getString(android.R.string.unknownName));
                }
                holder.size.setText(item.sizeStr);
                holder.version.setText(item.versionName);
                break;
        }
        switch (mView) {
            case com.lorvivio.android.R.id.action_view_list:
            case com.lorvivio.android.R.id.action_view_details:
                // If sections start at positions 0, 3 and 7, row 3 is the first row of section 1,
                // so it shows the header with that section's title.
                int section = mAdapter.getSectionForPosition(position);
                if (mAdapter.getPositionForSection(section) == position) {
                    String title = (String) mAdapter.getSections()[section];
                    holder.header_title.setText(title);
                    holder.header.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.header.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
                // The divider is hidden on a section's last row: with section 2 starting at 7, row
                // 6 equals 7 - 1 and gets no divider. This check runs after the header check, so
                // it alone sets the divider's final state.
                if (mAdapter.getPositionForSection(section + 1) - 1 == position) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_apps, menu);
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchItem = menu.findItem(com.lorvivio.android.R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only shows a toast. Returning false lets the SearchView run its default submit
                // handling, while filtering already happens in onQueryTextChange.
                Toast.makeText(getActivity(), "Searching for: " + query + "...",
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty box stores null, the same value a collapse stores, and resets the
                // subtitle.
                if (TextUtils.isEmpty(newText)) {
                    getActivity().getActionBar().setSubtitle("List");
                    grid_currentQuery = null;
                } else {
                    getActivity().getActionBar().setSubtitle("List - Searching for: " + newText);
                    grid_currentQuery = newText;
                }
                // Filter the list using the new text.
                mAdapter.getFilter().filter(grid_currentQuery);
                return true;
            }

        });

        // Stop the keyboard from showing automatically.
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);

        // Returning true from both callbacks lets the action view expand and collapse; a collapse
        // also clears the stored query.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Helper.loge("on expand");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Helper.loge("on collapse");
                // re-set the "search" value
                grid_currentQuery = null;
                // Simply reset the adapter to the full list!
                mAdapter.getFilter().filter(grid_currentQuery);
                return true;
            }
        });
    }

    @Override
    protected boolean onOperate(int operation, ArrayList<InstalledInfo> selection) {
        // Each app-specific action uses only the first selected item; ids not handled here go to
        // the superclass, whose result is returned.
        boolean consume;
        switch (operation) {
            case R.id.action_item_open:
                Intent intent = getActivity()
                        .getPackageManager()
                        .getLaunchIntentForPackage(selection.get(0).info.packageName);
                // The launch intent passed on is null when the package manager finds no launcher
                // entry for the app.
                startActivitySafely(intent);
                consume = true;
                break;
            case com.lorvivio.android.R.id.action_item_delete:
                intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                        Uri.parse("package:" + selection.get(0).info.packageName));
                // The extra, named by its string key, asks the uninstaller to remove the app for
                // all users.
                intent.putExtra("android.intent.extra.UNINSTALL_ALL_USERS", true);
                startActivity(intent);
                consume = true;
                break;
            case com.lorvivio.android.R.id.action_item_properties:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + selection.get(0).info.packageName));
                startActivity(intent);
                consume = true;
                break;
            case com.lorvivio.android.R.id.action_play_store:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                        selection.get(0).info.packageName));
                // A missing store handler or a refused launch is swallowed, and the action still
                // counts as consumed.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {}
                consume = true;
                break;
            default:
                consume = super.onOperate(operation, selection);
                break;
        }
        return consume;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // A tap passes the tapped item, with the delete operation id, to the single-item onOperate
        // form rather than the list-based one above.
        onOperate(com.lorvivio.android.R.id.action_item_delete, (InstalledInfo) l.getItemAtPosition(position));
    }

    private Drawable getIcon(InstalledInfo info) {
        // Loads the icon through the package manager on every bind; nothing here caches it.
        return info.info.loadIcon(getActivity().getPackageManager());
    }

    @Override
    protected void onInitTab() {
    }

    @Override
    protected void onItemChecked(ActionMode mode) {

    }
}
