package com.lorvivio.android.apps.discoverer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.dortador.lindamanager.Host;
import com.dortador.lindamanager.R;
import com.lorvivio.android.app.BaseFragment;
import com.lorvivio.android.apps.files.FilesFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File root;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // The library keeps the first activity's inflater and preferences in statics, as one
        // process would; each test is a new process.
        ReflectionHelpers.setStaticField(BaseFragment.class, "mInflater", null);
        ReflectionHelpers.setStaticField(BaseFragment.class, "mPreferences", null);
        Host.registerDisks();
        root = folder.newFolder("root");
    }

    protected static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    protected void open(File dir) {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))).setup();
        activity = controller.get();
        Host.settle();
    }

    protected <F extends Fragment> F fragment(Class<F> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getName());
    }

    protected AbsListView list() {
        View view = fragment(FilesFragment.class).getView();
        AbsListView list = (AbsListView) view.findViewById(android.R.id.list);
        return list.getVisibility() == View.VISIBLE ? list : (AbsListView) view.findViewById(R.id.grid);
    }

    protected List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((File) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    protected int position(String name) {
        int position = names().indexOf(name);
        assertTrue(name, position >= 0);
        return position;
    }

    protected void click(String name) {
        AbsListView list = list();
        int position = position(name);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.settle();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        Host.settle();
    }

    protected ActionMode select(String... names) {
        for (String name : names) {
            list().setItemChecked(position(name), true);
        }
        Host.settle();
        return ReflectionHelpers.getField(list(), "mChoiceActionMode");
    }

    /** Picks an item of the selection's action mode, as a tap on it would. */
    protected void action(int id, String... names) {
        select(names).getMenu().performIdentifierAction(id, 0);
        Host.settle();
    }

    protected static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.settle();
    }

    protected String tab() {
        ActionBar.Tab tab = activity.getActionBar().getSelectedTab();
        return tab.getText().toString();
    }

    @Test
    public void openingShowsSidebarAndFolder() throws IOException {
        new File(root, "Docs").mkdir();
        write(new File(root, "notes.txt"), "hello");
        open(root);
        assertEquals("[Docs, notes.txt]", names().toString());
        assertEquals("root", tab());
        ListView sidebar = (ListView) fragment(SidebarFragment.class).getView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < sidebar.getCount(); i++) {
            items.add(sidebar.getItemAtPosition(i).toString());
        }
        assertEquals("[Applications, Documents, Downloads, Movies, Music, Pictures, DCIM, Home, My Device]", items.toString());
        SectionIndexer sections = (SectionIndexer) sidebar.getAdapter();
        assertEquals("[Favorites, Devices]", Arrays.toString(sections.getSections()));
        assertEquals(8, sections.getPositionForSection(1));
        assertEquals("[Favorites, Applications]", Host.texts(sidebar).subList(0, 2).toString());
    }

    @Test
    public void sidebarPickLoadsFolderAndChecksIt() {
        open(root);
        ListView sidebar = (ListView) fragment(SidebarFragment.class).getView();
        shadowOf(sidebar).performItemClick(2);
        Host.settle();
        assertEquals("Download", tab());
        assertTrue(sidebar.isItemChecked(2));
        shadowOf(sidebar).performItemClick(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, settings.getAction());
    }

    @Test
    public void browsingMovesThroughHistory() throws IOException {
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
        menu(com.lorvivio.android.R.id.action_history_up);
        assertEquals("a", tab());
        activity.onBackPressed();
        Host.settle();
        assertEquals("b", tab());
        new File(root, "a/b/new.txt").createNewFile();
        activity.onKeyUp(KeyEvent.KEYCODE_F5, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_F5));
        Host.settle();
        assertEquals("[c.txt, new.txt]", names().toString());
        menu(android.R.id.home);
        assertEquals(com.lorvivio.android.Constants.FILE_EXTERNAL_STORAGE.getName(), tab());
        menu(com.lorvivio.android.R.id.action_history_back);
        menu(com.lorvivio.android.R.id.action_history_back);
        menu(com.lorvivio.android.R.id.action_history_back);
        assertEquals("root", tab());
        click("page.html");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/html", view.getType());
        new File(root, "a/b/c.txt").delete();
        new File(root, "a/b/new.txt").delete();
        new File(root, "a/b").delete();
        new File(root, "a").delete();
        click("a");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("a not exists"));
    }
}
