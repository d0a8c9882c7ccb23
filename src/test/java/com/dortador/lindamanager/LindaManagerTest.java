/*
 * Robolectric tests of the LindaManager overview list. Each test opens the activity on a faked
 * device with fixed disk sizes and a chosen SD card state, then reads the row texts or clicks rows
 * and checks the intents they start. Text indices count the visible non-empty TextViews across all
 * rows, so they are not list positions.
 */
package com.dortador.lindamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.ListView;

import com.lorvivio.android.Constants;
import com.lorvivio.android.apps.apps.AppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LindaManagerTest {
    /**
     * MB is a long, so products such as 2000 * MB are computed in long and stay exact.
     */
    private static final long MB = 1024 * 1024;

    private LindaManager open(String state) {
        // startDevice first registers the host's real sizes; the two calls below replace them with
        // fixed figures.
        Host.startDevice();
        Host.registerDisk(Constants.FILE_DATA, 1000 * MB, 250 * MB);
        Host.registerDisk(Constants.FILE_EXTERNAL_STORAGE, 2000 * MB, 1500 * MB);
        // Set after startDevice, because startDevice leaves the card mounted.
        ShadowEnvironment.setExternalStorageState(state);
        LindaManager activity = Robolectric.buildActivity(LindaManager.class).setup().get();
        // Waits for the background size loads, so the rows show their figures.
        Host.settle();
        return activity;
    }

    @Test
    public void overviewShowsUsedAndTotalWithPercentages() {
        List<String> rows = Host.texts(open(Environment.MEDIA_MOUNTED).getListView());
        // The card has 2000 MB with 1500 free, so 500 are used, and 500 of 2000 is 25 percent.
        assertEquals("SD card (500M / 2000M)", rows.get(1));
        assertEquals("25%", rows.get(2));
        // The data disk has 1000 MB with 250 free, so 750 are used, which is 75 percent.
        assertEquals("Task Manager (750M / 1000M)", rows.get(6));
        assertEquals("75%", rows.get(7));
    }

    @Test
    public void unmountedCardShowsItsState() {
        List<String> rows = Host.texts(open(Environment.MEDIA_UNMOUNTED).getListView());
        // An unmounted card shows its state in place of sizes and has no percent row, so the later
        // texts shift and the data disk's percent lands at index 6.
        assertEquals("SD card (unmounted)", rows.get(1));
        assertEquals("Downloads", rows.get(2));
        assertEquals("75%", rows.get(6));
    }

    @Test
    public void wallpapersRowLaunchesTheAppOrOffersTheMarket() {
        LindaManager activity = open(Environment.MEDIA_MOUNTED);
        ListView list = activity.getListView();
        // List position 4 is the wallpapers row; performItemClick takes list positions, unlike the
        // text indices above.
        shadowOf(list).performItemClick(4);
        // While the app is not installed, the click first asks in a dialog, and accepting starts a
        // market search for the package.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://search?q=pname:com.dortador.wallpapers", market.getDataString());

        ComponentName wallpapers = new ComponentName("com.dortador.wallpapers", "com.dortador.wallpapers.Main");
        // Adds a launcher activity for the package, after which the same click launches it
        // directly.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wallpapers);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wallpapers, launcher);
        shadowOf(list).performItemClick(4);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(wallpapers, launch.getComponent());
        // Only one intent was started: no market search goes along with the launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void taskManagerAndWebsiteRowsOpenTheirScreens() {
        LindaManager activity = open(Environment.MEDIA_MOUNTED);
        // Position 5 opens AppsActivity; position 6 opens the website through a view intent with
        // its address as data.
        shadowOf(activity.getListView()).performItemClick(5);
        assertEquals(AppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity.getListView()).performItemClick(6);
        assertEquals("http://www.vendor.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
