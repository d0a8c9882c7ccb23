/*
 * Drives AppsActivity over a package manager that setUp fills with three ordinary apps and one
 * system app, each backed by an apk of known size and modification time. labels reads rows from
 * the list adapter, while menu and next settle Host around clicking a menu item or popping the
 * next started intent. The tests walk sorting, the details row, search, multi-select actions and
 * row clicks. Sizes and dates are chosen so every sort gives a distinct order: 阿里 is smallest and
 * oldest, and banana is largest and newest.
 */
package com.lorvivio.android.apps.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.SearchView;

import com.dortador.lindamanager.Host;
import com.dortador.lindamanager.R;
import com.lorvivio.android.apps.apps.models.InstalledInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppsActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startDevice();
        Host.registerPackageSizes();
        install("org.example.banana", "banana", 3000, 1500000000000L, 0);
        install("org.example.ali", "阿里", 1000, 1300000000000L, 0);
        install("org.example.cherry", "cherry", 2000, 1400000000000L, 0);
        // The system flag keeps this package out of every listing below.
        install("org.example.system", "system", 10, 1000000000000L, ApplicationInfo.FLAG_SYSTEM);
        activity = Robolectric.buildActivity(AppsActivity.class).setup().get();
        Host.settle();
    }

    /**
     * Writes a zero-filled apk of size bytes and sets its modification time to date, then
     * registers the package with the same codeSize; FLAG_INSTALLED is always added to the given
     * flags.
     */
    private void install(String name, String label, int size, long date, int flags) throws IOException {
        File apk = folder.newFile(name + ".apk");
        Files.write(apk.toPath(), new byte[size]);
        apk.setLastModified(date);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = label + " 1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(name);
        stats.codeSize = size;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    private AbsListView list() {
        return (AbsListView) activity.findViewById(android.R.id.list);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            labels.add(((InstalledInfo) list().getItemAtPosition(i)).label);
        }
        return labels;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        Host.settle();
    }

    @Test
    public void listsThirdPartyAppsInEachSort() {
        // The system app never appears; only the three installed apps and one further entry are
        // listed.
        assertEquals("[Linda Manager, 阿里, banana, cherry]", labels().toString());
        menu(com.lorvivio.android.R.id.action_sort_name);
        // Name order puts the Latin labels before the Chinese one.
        assertEquals("[banana, cherry, Linda Manager, 阿里]", labels().toString());
        menu(com.lorvivio.android.R.id.action_sort_last_modified);
        List<String> byDate = labels();
        // Only the relative order of the three installed apps is checked, oldest first by their
        // times of 1.3e12, 1.4e12 and 1.5e12 ms.
        assertTrue(byDate.toString(), byDate.indexOf("阿里") < byDate.indexOf("cherry") && byDate.indexOf("cherry") < byDate.indexOf("banana"));
        menu(com.lorvivio.android.R.id.action_sort_size);
        // Sizes of 1000, 2000 and 3000 sort ascending into the first three places.
        assertEquals("[阿里, cherry, banana]", labels().subList(0, 3).toString());
        menu(com.lorvivio.android.R.id.action_sort_descending);
        // Descending puts the further entry first, so the three apps are checked at positions 1 to
        // 3, now largest first.
        assertEquals("[banana, cherry, 阿里]", labels().subList(1, 4).toString());
        menu(com.lorvivio.android.R.id.action_view_details);
        List<String> row = Host.texts(list().getChildAt(labels().indexOf("banana")));
        assertEquals("banana", row.get(0));
        // The date pattern allows either of two days because the day shown depends on the time
        // zone.
        assertTrue(row.toString(), row.get(1).matches("7/1[34]/2017 \\d+:\\d\\d [AP]M"));
        // 3000 bytes shows as 3.00 kB, so sizes are formatted in units of 1000 with two decimals.
        assertEquals("[banana 1.0, 3.00 kB]", row.subList(2, 4).toString());
    }

    @Test
    public void searchFiltersByLabel() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(com.lorvivio.android.R.id.action_search).getActionView();
        search.setQuery("ch", false);
        // The filter applies asynchronously, so the test waits until one row remains.
        Host.waitFor(() -> list().getAdapter().getCount() == 1);
        assertEquals("[cherry]", labels().toString());
        assertEquals("List - Searching for: ch", activity.getActionBar().getSubtitle());
    }

    @Test
    public void selectionActionsAndRowClick() {
        ComponentName main = new ComponentName("org.example.cherry", "org.example.cherry.Main");
        // Registering a launcher activity for cherry gives the open action a target to start.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        int cherry = labels().indexOf("cherry");
        int banana = labels().indexOf("banana");
        list().setItemChecked(banana, true);
        list().setItemChecked(cherry, true);
        Host.settle();
        // The list's internal mChoiceActionMode field is read by reflection to reach the
        // multi-select mode.
        ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
        assertEquals("2 items selected", mode.getTitle().toString());
        // The subtitle sums the checked apps: banana's 3000 plus cherry's 2000 gives 5.00 kB, and
        // unchecking banana leaves 2.00 kB.
        assertEquals("5.00 kB", mode.getSubtitle().toString());
        list().setItemChecked(banana, false);
        Host.settle();
        assertEquals("2.00 kB", mode.getSubtitle().toString());
        assertTrue(mode.getMenu().findItem(R.id.action_item_open).isVisible());
        mode.getMenu().performIdentifierAction(R.id.action_item_open, 0);
        assertEquals(main, next().getComponent());
        String[] actions = { Intent.ACTION_UNINSTALL_PACKAGE, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.ACTION_VIEW };
        int[] items = { com.lorvivio.android.R.id.action_item_delete, com.lorvivio.android.R.id.action_item_properties, R.id.action_play_store };
        // Each pass checks cherry again and fetches the current mode before firing one item,
        // pairing items[i] with actions[i].
        for (int i = 0; i < items.length; i++) {
            list().setItemChecked(cherry, true);
            Host.settle();
            ActionMode again = ReflectionHelpers.getField(list(), "mChoiceActionMode");
            again.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = next();
            assertEquals(actions[i], intent.getAction());
            assertTrue(intent.getDataString(), intent.getDataString().endsWith("org.example.cherry"));
        }
        // A plain row click on banana starts an uninstall for that package.
        list().performItemClick(list().getChildAt(banana), banana, banana);
        Intent uninstall = next();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:org.example.banana", uninstall.getDataString());
    }

    @Test
    public void aNewScreenInflatesItsOwnRows() {
        AppsActivity second = Robolectric.buildActivity(AppsActivity.class).setup().get();
        Host.settle();
        // Rows are inflated with the new activity as their context, not with an earlier screen's.
        assertSame(second, ((AbsListView) second.findViewById(android.R.id.list)).getChildAt(0).getContext());
    }

    /**
     * Settles first so that the intent has been started before it is read.
     */
    private Intent next() {
        Host.settle();
        return shadowOf((Activity) activity).getNextStartedActivity();
    }
}
