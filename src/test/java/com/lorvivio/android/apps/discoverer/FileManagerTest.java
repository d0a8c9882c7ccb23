/*
 * Robolectric tests of the file manager screen. Each test builds files under the temporary root,
 * opens MainActivity on it, and then checks the listed names, the selected tab, dialogs, toasts,
 * started intents and saved preferences after list, menu or action-mode actions. Work behind
 * delete, paste, zip, extract and properties is driven by Host.runServices or Host.startServices
 * after the triggering action. That lets a test assert the confirmation or progress dialog before
 * the work and the files on disk after it. Sort and view choices are checked both in the visible
 * list and in the default SharedPreferences.
 */
package com.lorvivio.android.apps.discoverer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ActivityChooserModel;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.dortador.lindamanager.Host;
import com.dortador.lindamanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inherits the per-test root folder and the open, click, menu, select and dialog helpers; every
 * test calls open itself before touching the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest extends FileScreenTest {

    @Test
    public void openingShowsSidebarAndFolder() throws IOException {
        new File(root, "Docs").mkdir();
        write(new File(root, "notes.txt"), "hello");
        open(root);
        // Adapter items are File objects, so only file names appear here, with the folder ahead of
        // the file.
        assertEquals("[Docs, notes.txt]", names().toString());
        assertEquals("root", tab());
        ListView sidebar = (ListView) fragment(SidebarFragment.class).getView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < sidebar.getCount(); i++) {
            items.add(sidebar.getItemAtPosition(i).toString());
        }
        // The sidebar adapter holds nine entries: eight Favorites at positions 0 to 7 and "My
        // Device" at 8.
        assertEquals("[Applications, Documents, Downloads, Movies, Music, Pictures, DCIM, Home, My Device]", items.toString());
        SectionIndexer sections = (SectionIndexer) sidebar.getAdapter();
        assertEquals("[Favorites, Devices]", Arrays.toString(sections.getSections()));
        // Section 1 ("Devices") starts at position 8, right after the eight Favorites, which is
        // where "My Device" sits.
        assertEquals(8, sections.getPositionForSection(1));
        // The on-screen texts put the "Favorites" header ahead of "Applications", although the
        // adapter items read above hold no header.
        assertEquals("[Favorites, Applications]", Host.texts(sidebar).subList(0, 2).toString());
    }

    @Test
    public void sidebarPickLoadsFolderAndChecksIt() {
        open(root);
        ListView sidebar = (ListView) fragment(SidebarFragment.class).getView();
        // Position 2 is "Downloads"; the tab then shows the folder name "Download", not the
        // sidebar label.
        shadowOf(sidebar).performItemClick(2);
        Host.settle();
        assertEquals("Download", tab());
        assertTrue(sidebar.isItemChecked(2));
        // recreate makes a new activity instance, so the field must be reassigned and the sidebar
        // fetched again; otherwise the helpers would read the destroyed one.
        controller.recreate();
        activity = controller.get();
        Host.settle();
        sidebar = (ListView) fragment(SidebarFragment.class).getView();
        shadowOf(sidebar).performItemClick(1);
        Host.settle();
        assertEquals("Documents", tab());
        // "Applications" loads no folder; it starts the system screen for managing applications
        // instead.
        shadowOf(sidebar).performItemClick(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, settings.getAction());
    }

    @Test
    public void browsingMovesThroughHistory() throws IOException {
        // write creates the missing a and a/b folders on the way.
        write(new File(root, "a/b/c.txt"), "c");
        write(new File(root, "page.html"), "<p>");
        open(root);
        click("a");
        click("b");
        assertEquals("[c.txt]", names().toString());
        menu(com.lorvivio.android.R.id.action_history_back);
        assertEquals("a", tab());
        menu(com.lorvivio.android.R.id.action_history_forward);
        assertEquals("b", tab());
        // Up goes to the parent and is recorded as a new history step, which is why Back below
        // returns to b rather than to root.
        menu(com.lorvivio.android.R.id.action_history_up);
        assertEquals("a", tab());
        activity.onBackPressed();
        Host.settle();
        assertEquals("b", tab());
        // The file is created behind the app's back, so it shows only after the F5 key-up reloads
        // the folder.
        new File(root, "a/b/new.txt").createNewFile();
        activity.onKeyUp(KeyEvent.KEYCODE_F5, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
        Host.settle();
        assertEquals("[c.txt, new.txt]", names().toString());
        // The action bar's home button is reached through the system "action_bar" id and the
        // private field mUpGoerFive, so this depends on framework internals as Robolectric
        // provides them.
        View actionBar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        View home = ReflectionHelpers.getField(actionBar, "mUpGoerFive");
        assertTrue(home.isEnabled());
        home.performClick();
        Host.settle();
        // Home opens the external storage folder from Constants.FILE_EXTERNAL_STORAGE. It is
        // pushed after b, dropping the forward entry a, so history reads root, a, b, external
        // storage.
        assertEquals(com.lorvivio.android.Constants.FILE_EXTERNAL_STORAGE.getName(), tab());
        // Three steps back from external storage go to b, then a, then root.
        menu(com.lorvivio.android.R.id.action_history_back);
        menu(com.lorvivio.android.R.id.action_history_back);
        menu(com.lorvivio.android.R.id.action_history_back);
        assertEquals("root", tab());
        click("page.html");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type follows the .html extension.
        assertEquals("text/html", view.getType());
        // Files go before folders because File.delete fails on a non-empty directory. The list
        // still shows the stale entry "a" for the click below.
        new File(root, "a/b/c.txt").delete();
        new File(root, "a/b/new.txt").delete();
        new File(root, "a/b").delete();
        new File(root, "a").delete();
        click("a");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("a not exists"));
    }

    @Test
    public void viewModesAreKeptInPreferences() throws IOException {
        new File(root, "Docs").mkdir();
        write(new File(root, "Docs/a.txt"), "a");
        File image = new File(root, "cat.png");
        // A real 40x20 PNG is written so the thumbnail view has an image to decode.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(root);
        menu(com.lorvivio.android.R.id.action_view_details);
        List<String> rows = Host.texts(list());
        assertEquals("Docs", rows.get(0));
        // The third text of the first row is the folder's child count: Docs holds only a.txt.
        assertEquals("1 item", rows.get(2));
        menu(com.lorvivio.android.R.id.action_view_thumbnails);
        assertTrue(list() instanceof GridView);
        // The adapter position serves as the child index here because the list starts at its first
        // item.
        ImageView thumbnail = (ImageView) list().getChildAt(position("cat.png")).findViewById(android.R.id.icon);
        Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The 40x20 image keeps its 2:1 ratio in the 96x48 thumbnail.
        assertEquals("96x48", bitmap.getWidth() + "x" + bitmap.getHeight());
        menu(R.id.action_view_icons);
        assertTrue(list() instanceof GridView);
        // The "view" preference stores the chosen menu item id itself; this id comes from the
        // com.dortador.lindamanager R class, unlike the other view ids.
        assertEquals(R.id.action_view_icons, PreferenceManager.getDefaultSharedPreferences(activity).getInt("view", 0));
        menu(com.lorvivio.android.R.id.action_view_list);
        assertTrue(list() instanceof ListView);
        assertEquals(com.lorvivio.android.R.id.action_view_list, PreferenceManager.getDefaultSharedPreferences(activity).getInt("view", 0));
    }

    @Test
    public void sortsAndTheirOrderAreKept() throws IOException {
        write(new File(root, "b.zip"), "12345");
        write(new File(root, "c.apk"), "1");
        write(new File(root, "a.txt"), "123");
        new File(root, "z").mkdir();
        // The timestamps rise from b.zip to c.apk to a.txt, so the last-modified order differs
        // from both name and size order.
        new File(root, "b.zip").setLastModified(1000000000000L);
        new File(root, "c.apk").setLastModified(1100000000000L);
        new File(root, "a.txt").setLastModified(1200000000000L);
        open(root);
        // The folder comes first, then the files by size (1, 3 and 5 bytes), the same order the
        // size sort gives below.
        assertEquals("[z, c.apk, a.txt, b.zip]", names().toString());
        menu(com.lorvivio.android.R.id.action_sort_name);
        assertEquals("[z, a.txt, b.zip, c.apk]", names().toString());
        menu(com.lorvivio.android.R.id.action_sort_size);
        assertEquals("[z, c.apk, a.txt, b.zip]", names().toString());
        menu(com.lorvivio.android.R.id.action_sort_last_modified);
        // Ascending time gives b, c, a, with the folder still ahead of the files.
        assertEquals("[z, b.zip, c.apk, a.txt]", names().toString());
        menu(com.lorvivio.android.R.id.action_sort_descending);
        // Descending reverses the whole list, so the folder moves to the end.
        assertEquals("[a.txt, c.apk, b.zip, z]", names().toString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Sort key and sort direction are kept under separate keys, each holding a menu item id.
        assertEquals(com.lorvivio.android.R.id.action_sort_last_modified, preferences.getInt("sort", 0));
        assertEquals(com.lorvivio.android.R.id.action_sort_descending, preferences.getInt("sort_order", 0));
    }

    @Test
    public void newFolderTakesTheNextFreeName() {
        open(root);
        menu(com.lorvivio.android.R.id.action_item_create_new_folder);
        menu(com.lorvivio.android.R.id.action_item_create_new_folder);
        // The second folder gets "(1)" appended directly, with no space.
        assertEquals("[New folder, New folder(1)]", names().toString());
        assertTrue(new File(root, "New folder(1)").isDirectory());
    }

    @Test
    public void deleteAsksThenDeletesDepthFirst() throws Exception {
        write(new File(root, "d/e/f.txt"), "f");
        write(new File(root, "g.txt"), "g");
        write(new File(root, "keep.txt"), "k");
        open(root);
        // Only the two top-level selections are counted; the nested d/e/f.txt is not.
        action(com.lorvivio.android.R.id.action_item_delete, "d", "g.txt");
        AlertDialog confirm = dialog();
        assertTrue(Host.texts(confirm).contains("Do you want to delete 2 file(s)?"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        // Confirming shows a progress dialog before the service runs; after the run it is no
        // longer showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Host.runServices();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The folder is gone together with its nested e and f.txt, so removal went through the
        // contents first.
        assertFalse(new File(root, "d").exists());
        assertEquals("[keep.txt]", names().toString());
    }

    @Test
    public void deleteStopsAtAReadOnlyItem() throws Exception {
        File locked = write(new File(root, "locked/a.txt"), "a");
        // The file is locked before open so the app sees it read-only when the delete service
        // reaches it.
        lock(locked, true);
        try {
            open(root);
            action(com.lorvivio.android.R.id.action_item_delete, "locked");
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            Host.runServices();
            // The error names the locked file. Neither it nor its folder is removed, so the delete
            // stops there.
            assertTrue(Host.texts(dialog()).contains("a.txt is read only"));
            assertTrue(locked.exists());
            assertEquals("[locked]", names().toString());
        } finally {
            // The lock is cleared even on failure so the temporary folder can still be deleted
            // after the test.
            lock(locked, false);
        }
    }

    /** Makes a file read-only even for root, where the file system allows it. */
    private static void lock(File file, boolean locked) throws Exception {
        // The permission bit alone does not stop root, hence the chattr step below.
        file.setWritable(!locked);
        try {
            // chattr +i sets the immutable attribute, which blocks even root. An IOException means
            // chattr could not be started and is ignored, leaving only the permission bit; the
            // exit status is not checked.
            new ProcessBuilder("chattr", locked ? "+i" : "-i", file.getPath()).start().waitFor();
        } catch (IOException noChattr) {
        }
    }

    @Test
    public void renameRefusesATakenName() throws IOException {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        open(root);
        action(com.lorvivio.android.R.id.action_item_rename, "a.txt");
        AlertDialog dialog = dialog();
        EditText name = (EditText) dialog.findViewById(R.id.file_name);
        // The rename dialog opens with the current name filled in.
        assertEquals("a.txt", name.getText().toString());
        name.setText("b.txt");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // A rename to a taken name is refused with a toast; the retry below shows that a.txt was
        // left as it was.
        assertEquals("A file or folder with this name already exists", ShadowToast.getTextOfLatestToast());
        action(com.lorvivio.android.R.id.action_item_rename, "a.txt");
        dialog = dialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText("c.txt");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[b.txt, c.txt]", names().toString());
    }

    @Test
    public void copyAndCutThenPaste() throws Exception {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "dir/b.txt"), "b");
        open(root);
        action(com.lorvivio.android.R.id.action_edit_copy, "a.txt");
        menu(com.lorvivio.android.R.id.action_edit_paste);
        Host.runServices();
        // Pasting into the same folder adds the prefix "copy_" instead of overwriting a.txt.
        assertEquals("[dir, a.txt, copy_a.txt]", names().toString());
        action(com.lorvivio.android.R.id.action_edit_cut, "copy_a.txt");
        click("dir");
        menu(com.lorvivio.android.R.id.action_edit_paste);
        Host.runServices();
        assertEquals("[b.txt, copy_a.txt]", names().toString());
        // Cut then paste moves the item: it now lists in dir and is gone from root.
        assertFalse(new File(root, "copy_a.txt").exists());
        menu(com.lorvivio.android.R.id.action_history_back);
        action(com.lorvivio.android.R.id.action_edit_copy, "dir");
        click("dir");
        menu(com.lorvivio.android.R.id.action_edit_paste);
        Host.runServices();
        // Copying dir and pasting it inside dir itself is rejected with an error dialog.
        assertTrue(Host.texts(dialog()).contains("Can't paste into self or self sub folder"));
        menu(com.lorvivio.android.R.id.action_history_back);
        action(com.lorvivio.android.R.id.action_edit_copy, "a.txt");
        // The source is deleted after being copied, so the paste fails on open. The dialog carries
        // the file-not-found message with the missing path.
        new File(root, "a.txt").delete();
        click("dir");
        menu(com.lorvivio.android.R.id.action_edit_paste);
        Host.runServices();
        assertTrue(Host.texts(dialog()).toString().contains("a.txt (No such file or directory)"));
    }

    @Test
    public void pasteOverAnExistingItemAsksToReplace() throws Exception {
        for (String name : new String[] { "a.txt", "b.txt" }) {
            write(new File(root, name), "new");
            write(new File(root, "dir/" + name), "old");
        }
        open(root);
        action(com.lorvivio.android.R.id.action_edit_copy, "a.txt", "b.txt");
        click("dir");
        menu(com.lorvivio.android.R.id.action_edit_paste);
        // startServices is used instead of runServices so the service is still running while the
        // test answers its per-file questions; Host.finish then completes it.
        List<ServiceController<? extends Service>> started = Host.startServices();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = dialog();
        assertTrue(Host.texts(first).contains("\"a.txt\" exists, do you want to replace it?"));
        // Cancelling the first question skips a.txt, so dir/a.txt keeps "old".
        first.cancel();
        // Each question is a new dialog, so the wait is for the latest dialog to differ from the
        // first.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertTrue(Host.texts(dialog()).contains("\"b.txt\" exists, do you want to replace it?"));
        // Confirming the second question replaces dir/b.txt with "new".
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Host.finish(started);
        assertEquals("old", new String(Files.readAllBytes(new File(root, "dir/a.txt").toPath())));
        assertEquals("new", new String(Files.readAllBytes(new File(root, "dir/b.txt").toPath())));
    }

    @Test
    public void propertiesCountFilesFoldersAndSize() throws Exception {
        write(new File(root, "dir/a.txt"), "12345");
        write(new File(root, "dir/sub/b.txt"), "123");
        open(root);
        action(com.lorvivio.android.R.id.action_item_properties, "dir");
        Host.runServices();
        String message = Host.texts(dialog()).toString();
        // dir itself and sub make 2 folders; a.txt and b.txt make 2 files; 5 + 3 = 8 bytes.
        assertTrue(message, message.contains("file : 2\nfolder : 2\nsize : 8 B (8 bytes)"));
    }

    @Test
    public void addToZipAndExtract() throws Exception {
        write(new File(root, "dir/a.txt"), "a");
        write(new File(root, "dir/sub/b.txt"), "b");
        open(root);
        action(R.id.action_file_add_to_zip, "dir");
        Host.runServices();
        // The archive is created next to the folder and named after it.
        assertEquals("[dir, dir.zip]", names().toString());
        click("dir");
        menu(com.lorvivio.android.R.id.action_history_back);
        ActionMode mode = select("dir.zip");
        // For a zip the add-to-zip item is hidden; the mode is finished so the next selection
        // starts cleanly.
        assertFalse(mode.getMenu().findItem(R.id.action_file_add_to_zip).isVisible());
        mode.finish();
        new File(root, "dir/a.txt").delete();
        // Extracting into the existing folder dir raises an "exists" question, answered with the
        // positive button. The files then land one level down, under dir/dir.
        action(R.id.action_file_extract, "dir.zip");
        runServicesAnswering(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a", new String(Files.readAllBytes(new File(root, "dir/dir/a.txt").toPath())));
        assertEquals("b", new String(Files.readAllBytes(new File(root, "dir/dir/sub/b.txt").toPath())));
        write(new File(root, "bad.zip"), "not a zip");
        write(new File(root, "gone.txt"), "g");
        // The refresh puts bad.zip and gone.txt into the list so they can be selected.
        menu(com.lorvivio.android.R.id.action_view_refresh);
        action(R.id.action_file_extract, "bad.zip");
        Host.runServices();
        // A file that is not a valid zip ends in a read error dialog.
        assertTrue(Host.texts(dialog()).toString().contains("Error reading Zip content"));
        action(R.id.action_file_add_to_zip, "gone.txt");
        // The file is deleted after being selected but before the service runs, so zipping fails
        // with the file-not-found message.
        new File(root, "gone.txt").delete();
        Host.runServices();
        assertTrue(Host.texts(dialog()).toString().contains("gone.txt (No such file or directory)"));
    }

    @Test
    public void shareOpenWithAndShortcut() throws IOException {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        open(root);
        select("a.txt", "b.txt");
        // The share provider's intent is read through ActivityChooserModel's "share_history.xml"
        // model. Two selected files give SEND_MULTIPLE with both URIs as streams.
        Intent share = ActivityChooserModel.get(activity, "share_history.xml").getIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        select("a.txt").getMenu().performIdentifierAction(com.lorvivio.android.R.id.action_item_open_with, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // "Open with" wraps a view intent, typed from the .txt extension, in a chooser.
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        action(com.lorvivio.android.R.id.action_item_create_shortcut, "b.txt");
        // get(0) relies on no earlier broadcast in this test.
        Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("b.txt", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's intent points at the file by its file URI.
        assertEquals(Uri.fromFile(new File(root, "b.txt")), open.getData());
    }

    @Test
    public void selectAllTitlesTheCount() throws IOException {
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.txt"), "b");
        write(new File(root, "c.txt"), "c");
        open(root);
        menu(android.R.id.selectAll);
        // Select All starts the list's action mode, read here from the private field, with its
        // title counting the checked items.
        ActionMode mode = ReflectionHelpers.getField(list(), "mChoiceActionMode");
        assertEquals("3 items selected", mode.getTitle().toString());
        assertEquals(3, list().getCheckedItemCount());
    }

    @Test
    public void settingShowsHiddenFiles() throws IOException {
        write(new File(root, ".hidden"), "h");
        write(new File(root, "seen"), "s");
        open(root);
        assertEquals("[seen]", names().toString());
        menu(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The main activity is paused and stopped while the settings screen is in front, then
        // restarted so it reloads with the new setting.
        controller.pause().stop();
        PreferenceActivity preferences = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        Host.settle();
        // The first preference is the one that switches hidden files on.
        shadowOf(preferences.getListView()).performItemClick(0);
        Host.settle();
        controller.restart().resume();
        Host.settle();
        assertEquals("[seen, .hidden]", names().toString());
    }

    @Test
    public void helpOpensTheStorePage() {
        open(root);
        menu(R.id.action_help);
        // The help item opens the market page for the app's package.
        assertEquals("market://details?id=com.dortador.lindamanager", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
