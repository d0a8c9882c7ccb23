/*
 * Integration tests of the SMB browser against a live server. setUp creates a uniquely named
 * folder on the public share holding one/, one/inner/, two/ and a.txt, then opens SambaManager.
 * Each test logs in through the dialog, drives the list by long-press menus and the back and
 * forward buttons, and checks the list or the server. File operations run in services driven by
 * Host, and SmbFileModel.selections is a shared static set that tests fill directly in place of
 * tapping rows.
 */
package com.dortador.samba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortador.lindamanager.Host;
import com.dortador.lindamanager.R;
import com.lorvivio.android.apps.files.FileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * Runs against the SMB server that .ci/smb-server starts; SMB_HOST says where it listens.
 */
@RunWith(RobolectricTestRunner.class)
public class SambaManagerTest {
    /**
     * Holds a host with an optional port. Null when unset, which setUp reports.
     */
    private static final String HOST = System.getenv("SMB_HOST");
    private ActivityController<SambaManager> controller;
    private SambaManager activity;
    /**
     * A per-test folder whose name includes nanoTime, so runs do not collide with each other's
     * leftovers.
     */
    private SmbFile dir;

    @Before
    public void setUp() throws Exception {
        // Fails fast with instructions for starting the server, instead of an error deep in jcifs.
        assertNotNull("start the server first: export $(bash .ci/smb-server)", HOST);
        Host.startDevice();
        // The trailing slash marks a folder for SmbFile, so children resolve inside it.
        dir = new SmbFile("smb://" + HOST + "/public/t" + System.nanoTime() + "/");
        dir.mkdir();
        new SmbFile(dir, "one/").mkdir();
        new SmbFile(dir, "one/inner/").mkdir();
        new SmbFile(dir, "two/").mkdir();
        // Writes a single byte, so a.txt has length 1.
        try (SmbFileOutputStream out = new SmbFileOutputStream(new SmbFile(dir, "a.txt"))) {
            out.write("a".getBytes());
        }
        controller = Robolectric.buildActivity(SambaManager.class).setup();
        activity = controller.get();
        // Lets the activity finish its startup work, so the login dialog is the latest dialog when
        // login() looks for it.
        Host.settle();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        if (dir.exists()) {
            dir.delete();
        }
    }

    /**
     * The host may include a share path, as in HOST + "/private/". The anonymous box is clicked
     * only when asked, so false leaves it as the dialog shows it.
     */
    private void login(String host, String user, String password, boolean anonymous) {
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.host)).setText(host);
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        if (anonymous) {
            login.findViewById(R.id.anonymous).performClick();
        }
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the connection and listing to finish before the list is read.
        Host.settle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // The list items are SmbFile objects, and folder names keep their trailing slash, as
            // in "one/".
            names.add(((SmbFile) list().getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** Long-presses a row and picks an item of its context menu. */
    private void longPress(String name, int item) {
        int position = names().indexOf(name);
        assertTrue(name, position >= 0);
        // getChildAt takes an index among visible rows, so the position is shifted by the first
        // visible one; a row scrolled out of view fails here.
        list().showContextMenuForChild(list().getChildAt(position - list().getFirstVisiblePosition()));
        Host.settle();
        // The context menu appears as an AlertDialog whose rows are menu items, and the row with
        // the wanted id is clicked.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((android.view.MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        Host.settle();
    }

    private String share() {
        return dir.getPath().substring(("smb://" + HOST + "/").length());
    }

    @Test
    public void connectsAnonymouslyOrAsUser() throws Exception {
        // An anonymous login to the bare host lists the shares, each with a trailing slash.
        login(HOST, "", "", true);
        assertTrue(names().toString(), names().contains("public/"));
        assertTrue(names().contains("private/"));
        // A fresh activity, so the second login again starts from the dialog.
        controller.destroy();
        controller = Robolectric.buildActivity(SambaManager.class).setup();
        activity = controller.get();
        Host.settle();
        // Credentials in the URL are used only to create a folder in the private share, where only
        // an authenticated login can list it.
        SmbFile mine = new SmbFile("smb://smbuser:smbpass@" + HOST + "/private/" + dir.getName());
        mine.mkdir();
        try {
            login(HOST + "/private/", "smbuser", "smbpass", false);
            assertTrue(names().contains(dir.getName()));
        } finally {
            // Removed even when the assertions fail.
            mine.delete();
        }
    }

    @Test
    public void passwordWithReservedCharactersStaysOutOfTheAddress() {
        login(HOST, "smbother", "pa/ss@word", false);
        assertTrue(names().toString(), names().contains("public/"));
    }

    @Test
    public void unreachableHostAsksAgain() {
        // Strips a trailing ":port" and appends ":1", so "h:1445" becomes "h:1". Nothing listens
        // there, so the login fails with a toast and the dialog shows again.
        login(HOST.replaceAll(":\\d+$", "") + ":1", "", "", true);
        assertEquals("Can not connect, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void opensFoldersAndStepsBackAndForward() {
        login(HOST + "/" + share(), "", "", true);
        // Folders are listed before files: a.txt sorts after one/ and two/.
        assertEquals("[one/, two/, a.txt]", names().toString());
        // The file row's title carries a left compound drawable.
        assertNotNull(((TextView) list().getChildAt(2).findViewById(android.R.id.title)).getCompoundDrawables()[0]);
        View back = activity.findViewById(R.id.back);
        View forward = activity.findViewById(R.id.forward);
        // Back is disabled at the first folder of the history; forward becomes enabled only after
        // stepping back.
        assertFalse(back.isEnabled());
        longPress("one/", R.id.action_item_open);
        assertEquals("[inner/]", names().toString());
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        back.performClick();
        Host.settle();
        assertEquals("[one/, two/, a.txt]", names().toString());
        assertTrue(forward.isEnabled());
        forward.performClick();
        Host.settle();
        assertEquals("[inner/]", names().toString());
        back.performClick();
        Host.settle();
        // With a selection in place, opening two/ shows a choice of three items instead of opening
        // at once. Item 1 ends in an empty listing, matching the empty two/.
        longPress("one/", android.R.id.selectAll);
        longPress("two/", R.id.action_item_open);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, pick.getListView().getCount());
        shadowOf(pick).clickOnItem(1);
        Host.settle();
        assertEquals("[]", names().toString());
    }

    @Test
    public void deletesSelectedEntriesOnTheServer() throws Exception {
        login(HOST + "/" + share(), "", "", true);
        // Delete and invert-selection ids come from com.lorvivio.android.R, the other ids from the
        // app's R.
        longPress("one/", com.lorvivio.android.R.id.action_item_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt counts the selection: one folder gives "1 file(s)".
        assertTrue(Host.texts(confirm).contains("Do you want to delete 1 file(s)?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Deletion runs in a service, which has to finish before the server is checked.
        Host.runServices();
        assertFalse(new SmbFile(dir, "one/").exists());
        // The list reloads without one/.
        assertEquals("[two/, a.txt]", names().toString());
    }

    @Test
    public void selectAllInvertSelectionAndHelp() {
        login(HOST + "/" + share(), "", "", true);
        longPress("a.txt", android.R.id.selectAll);
        // selectAll selects all three entries, not just the pressed row.
        assertEquals(3, SmbFileModel.selections.size());
        // The third row, a.txt, is selected and gets a ColorDrawable background of exactly this
        // color.
        assertEquals(0x55FFFFFF, ((ColorDrawable) list().getChildAt(2).getBackground()).getColor());
        // Inverting the full selection leaves nothing selected.
        longPress("a.txt", com.lorvivio.android.R.id.action_edit_invert_selection);
        assertEquals(0, SmbFileModel.selections.size());
        longPress("a.txt", com.lorvivio.android.R.id.action_edit_invert_selection);
        assertEquals("[one/, two/]", selectedNames());
        longPress("a.txt", R.id.action_help);
        // The help item opens a dialog whose texts include "Help".
        assertTrue(Host.texts(ShadowAlertDialog.getLatestAlertDialog()).contains("Help"));
    }

    private String selectedNames() {
        List<String> names = new ArrayList<>();
        // The order of the names follows the iteration order of selections.
        for (SmbFile file : SmbFileModel.selections) {
            names.add(file.getName());
        }
        return names.toString();
    }

    private void paste(String action, String... items) throws Exception {
        for (String item : items) {
            // Adds straight to the shared static selection, which the service then takes as its
            // list of sources.
            SmbFileModel.selections.add(new SmbFile(dir, item));
        }
        // Items land in the folder open at that moment, so callers open the target folder first.
        activity.startService(new Intent(activity, SmbFileService.class).setAction(action));
    }

    @Test
    public void moveAndCopyIntoAnotherFolderAskForEachExistingItem() throws Exception {
        login(HOST + "/" + share(), "", "", true);
        longPress("two/", R.id.action_item_open);
        paste("com.lorvivio.android.intent.action.MOVE", "a.txt", "one/");
        Host.runServices();
        // Both moved items now appear in two/ and are gone from the parent folder.
        assertEquals("[one/, a.txt]", names().toString());
        assertFalse(new SmbFile(dir, "a.txt").exists());
        assertFalse(new SmbFile(dir, "one/").exists());

        // x.txt and y.txt exist empty in the parent and contain "old" in two/, so both copies
        // collide.
        for (String name : new String[] { "x.txt", "y.txt" }) {
            new SmbFile(dir, name).createNewFile();
            try (SmbFileOutputStream out = new SmbFileOutputStream(new SmbFile(dir, "two/" + name))) {
                out.write("old".getBytes());
            }
        }
        paste("com.lorvivio.android.intent.action.COPY", "x.txt", "y.txt");
        // Started without waiting for a stop, because the service pauses on replace questions that
        // the test still has to answer.
        List<ServiceController<? extends Service>> started = Host.startServices();
        Host.waitFor(() -> Host.texts(ShadowAlertDialog.getLatestAlertDialog()).contains("Replace"));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.texts(first).contains("\"x.txt\" exists, do you want to replace it?"));
        // The negative button keeps x.txt, so its 3 bytes of "old" stay.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the next question, the one for y.txt.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        // The positive button replaces y.txt with the empty source, giving length 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.finish(started);
        assertEquals(3, new SmbFile(dir, "two/x.txt").length());
        assertEquals(0, new SmbFile(dir, "two/y.txt").length());

        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.txt");
        Files.write(local.toPath(), "local".getBytes());
        // One real file and one absent file. The copy still writes the real one and reports the
        // missing one's error in a dialog.
        ArrayList<File> files = new ArrayList<>(Arrays.asList(local, new File(local.getParent(), "gone.txt")));
        activity.startService(new Intent(activity, SmbFileService.class)
                .setAction("com.lorvivio.android.intent.action.COPY_LOCAL_TO_SAMBA").putExtra("files", files));
        Host.runServices();
        // "local" is 5 bytes long.
        assertEquals(5, new SmbFile(dir, "two/local.txt").length());
        assertTrue(Host.texts(ShadowAlertDialog.getLatestAlertDialog()).toString().contains("gone.txt (No such file or directory)"));

        File fromShare = new File(local.getParent(), "fromShare");
        fromShare.mkdirs();
        // The shared selection again serves as the source, this time for FileService copying into
        // the local folder given as the data uri.
        SmbFileModel.selections.add(new SmbFile(dir, "two/x.txt"));
        activity.startService(new Intent(activity, FileService.class)
                .setAction("com.lorvivio.android.intent.action.COPY_SAMBA_TO_LOCAL").setData(Uri.fromFile(fromShare)));
        Host.runServices();
        // x.txt was kept as "old" above, so the local copy reads "old".
        assertEquals("old", new String(Files.readAllBytes(new File(fromShare, "x.txt").toPath())));
    }
}
