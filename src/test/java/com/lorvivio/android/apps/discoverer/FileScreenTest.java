/*
 * Base class for the screen tests: each test gets a fresh "root" folder and opens MainActivity on
 * it with a VIEW intent carrying the folder's file URI. The helpers then find the visible list or
 * grid and map file names to adapter positions. They fire item clicks, options-menu items,
 * action-mode items and dialog buttons, and each action ends with Host.settle(). The controller
 * and activity fields are only set by open, so open must run before any helper that reads them.
 * Subclasses reassign both after a recreate.
 */
package com.lorvivio.android.apps.discoverer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;

import com.dortador.lindamanager.Host;
import com.dortador.lindamanager.R;
import com.lorvivio.android.apps.files.FilesFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens MainActivity on a folder of its own and drives its file list as a user would.
 */
public abstract class FileScreenTest {
    /**
     * JUnit's TemporaryFolder makes a new directory per test and deletes it afterwards, so no
     * files carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File root;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUp() throws IOException {
        Host.startDevice();
        // The folder is named "root", which is the tab title tests expect on opening.
        root = folder.newFolder("root");
    }

    protected static File write(File file, String text) throws IOException {
        // Creates missing parent folders so paths like "a/b/c.txt" can be written in one call.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    protected void open(File dir) {
        // setup() takes the activity through create, start and resume; the intent's data is the
        // folder it shows first.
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
        // Fails the test with the fragment type's name when no such fragment is attached.
        throw new AssertionError(type.getName());
    }

    protected AbsListView list() {
        View view = fragment(FilesFragment.class).getView();
        AbsListView list = (AbsListView) view.findViewById(android.R.id.list);
        // The list and grid share one fragment: the list is returned while visible, otherwise the
        // grid, whatever the grid's own visibility.
        return list.getVisibility() == View.VISIBLE ? list : (AbsListView) view.findViewById(R.id.grid);
    }

    protected List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // Names come in adapter order, which reflects the current sort, not the on-screen
            // children.
            names.add(((File) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    protected int position(String name) {
        int position = names().indexOf(name);
        // A missing name fails here with the name as the message, instead of passing -1 on.
        assertTrue(name, position >= 0);
        return position;
    }

    protected void click(String name) {
        AbsListView list = list();
        int position = position(name);
        // getChildAt counts only attached children, so the first visible position is subtracted;
        // an item outside the laid-out rows gives a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.settle();
    }

    protected void menu(int id) {
        // Robolectric's clickMenuItem runs the options-menu item with this id.
        shadowOf(activity).clickMenuItem(id);
        Host.settle();
    }

    protected ActionMode select(String... names) {
        for (String name : names) {
            // Checking items in the multi-choice list starts its action mode, which is then read
            // from the private field mChoiceActionMode.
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
        // A dismissed dialog is still the latest one, so it must also be showing to pass.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.settle();
    }

    /** Runs the started services, answering their "exists" question with the given button. */
    protected static List<String> runServicesAnswering(int which) throws Exception {
        List<ServiceController<? extends Service>> started = Host.startServices();
        // The wait ends as soon as any alert dialog has been shown in this test, not just a new
        // one.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The question's texts are captured before the button press dismisses the dialog.
        List<String> question = Host.texts(dialog());
        press(dialog(), which);
        Host.finish(started);
        return question;
    }

    protected String tab() {
        // The selected tab's text is the name of the folder being shown.
        ActionBar.Tab tab = activity.getActionBar().getSelectedTab();
        return tab.getText().toString();
    }
}
