/*
 * Lists the installed apps from the package manager, keeps those that THIRD_PARTY_FILTER does not
 * exclude, and wraps each one as an InstalledInfo. It then sorts them with a comparator picked
 * from a sort menu id. The second constructor only stores the hidden-file and sort settings in
 * fields inherited from VFSLoader, which that class presumably passes back into list and sort.
 */
package com.lorvivio.android.apps.apps.content;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorvivio.android.R;
import com.lorvivio.android.apps.apps.comparator.DateModified;
import com.lorvivio.android.apps.apps.comparator.Name;
import com.lorvivio.android.apps.apps.comparator.Size;
import com.lorvivio.android.apps.apps.models.InstalledInfo;
import com.lorvivio.android.apps.files.content.VFSLoader;
import com.lorvivio.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsLoader extends VFSLoader<InstalledInfo> {

    /**
     * Returns true, which means the app is excluded, when the app is a system app or an updated
     * system app. Only apps with neither flag reach the list.
     */
    public static final AppFilter THIRD_PARTY_FILTER = new AppFilter() {
        @Override
        public boolean filterApp(ApplicationInfo info) {
            return (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ||
                    (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    };

    public AppsLoader(Context context, Uri directoryUri) {
        super(context, directoryUri);
    }

    /**
     * Calls the plain constructor first, so the base loader is set up before the inherited
     * settings are overwritten.
     */
    public AppsLoader(Context context, Uri directoryUri, boolean showHidden, int sort, int sortOrder, int sortGroup) {
        this(context, directoryUri);
        mShowHidden = showHidden;
        mSort = sort;
        mSortOrder = sortOrder;
        mSortGroup = sortGroup;
    }

    @Override
    protected List<InstalledInfo> list(InstalledInfo directory, boolean showHidden) {
        // Along with normal apps, the two flags also ask for packages that are uninstalled but
        // whose data is kept, and for apps whose components are disabled.
        List<ApplicationInfo> installedApps = getContext().getPackageManager()
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
        int size = installedApps.size();
        ArrayList<InstalledInfo> apps = new ArrayList<InstalledInfo>(size);
        final AppFilter appFilter = THIRD_PARTY_FILTER;

        for (int i = 0; i < size; i++) {
            ApplicationInfo app = installedApps.get(i);
            // A preinstalled app has FLAG_SYSTEM set, so filterApp returns true and the app is
            // skipped. A user-installed app returns false and is added.
            if (appFilter == null || !appFilter.filterApp(app)) {
                // Each InstalledInfo blocks for up to a second while it waits for size stats, so
                // this loop can take about one second per app.
                apps.add(new InstalledInfo(getContext(), app));
            }
        }
        return apps;
    }

    @Override
    public void sort(List<InstalledInfo> installedApps, int sort, boolean sortOrder) {
        // Any sort id not matched below keeps this name comparator.
        Comparator<InstalledInfo> c = Name.getInstance();
        switch (sort) {
            case R.id.action_sort_name:
                c = Name.getInstance();
                break;
            case R.id.action_sort_type:
                c = new PinyinComparator<InstalledInfo>();
                break;
            case R.id.action_sort_last_modified:
                c = new PinyinComparator<InstalledInfo>();
                // For the last-modified id, the final comparator is DateModified.
                c = DateModified.getInstance();
                break;
            case R.id.action_sort_size:
                c = Size.getInstance();
                break;
        }
        // A false sortOrder reverses the chosen comparator, which gives descending order.
        if (!sortOrder) {
            c = Collections.reverseOrder(c);
        }
        Collections.sort(installedApps, c);
    }

    /**
     * A true result from filterApp drops the app from the list.
     */
    public interface AppFilter {
        boolean filterApp(ApplicationInfo info);
    }
}
