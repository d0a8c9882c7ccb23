/*
 * Builds a zip in the root folder from FileScreenTest, clicks it in the file list and checks that
 * the resulting intent opens ZipsActivity. The test then reads the top-level entries, re-sorts
 * them and opens a folder; a file that is not a zip gives an empty list. Entries are read from the
 * list view inside the fragment at R.id.fragment_content.
 */
package com.lorvivio.android.apps.archives;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;

import com.dortador.lindamanager.Host;
import com.dortador.lindamanager.R;
import com.lorvivio.android.apps.archives.models.Node;
import com.lorvivio.android.apps.discoverer.FileScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipsActivityTest extends FileScreenTest {
    private ZipsActivity zips;

    private void view(Intent intent) {
        zips = Robolectric.buildActivity(ZipsActivity.class, intent).setup().get();
        Host.settle();
    }

    private AbsListView entries() {
        return (AbsListView) zips.getFragmentManager().findFragmentById(R.id.fragment_content).getView().findViewById(android.R.id.list);
    }

    private List<String> entryNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < entries().getCount(); i++) {
            names.add(((Node) entries().getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void zipFromTheFileListShowsItsEntries() throws Exception {
        File zip = new File(root, "archive.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // docs/ is listed explicitly, while docs/deep exists only as part of docs/deep/b.txt;
            // only big.txt has bytes, 50 of them.
            for (String name : new String[] { "top.txt", "docs/a.txt", "docs/", "docs/deep/b.txt", "big.txt" }) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.equals("big.txt") ? new byte[50] : new byte[0]);
                out.closeEntry();
            }
        }
        open(root);
        click("archive.zip");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ResolveInfo target = activity.getPackageManager().resolveActivity(intent, 0);
        // The intent from clicking the archive must resolve to ZipsActivity.
        assertEquals(ZipsActivity.class.getName(), target.activityInfo.name);
        view(intent);
        // The directory lists before the files, which follow by name.
        assertEquals("[docs, big.txt, top.txt]", entryNames().toString());
        for (int sort : new int[] { com.lorvivio.android.R.id.action_sort_size, com.lorvivio.android.R.id.action_sort_descending }) {
            shadowOf(zips).clickMenuItem(sort);
            Host.settle();
        }
        // Size order then descending puts big.txt, at 50 bytes, ahead of the empty top.txt, with
        // docs last.
        assertEquals("[big.txt, top.txt, docs]", entryNames().toString());
        View docs = entries().getChildAt(2);
        entries().performItemClick(docs, 2, 2);
        Host.settle();
        // deep appears even though it had no entry of its own; it comes from the path of b.txt.
        assertEquals("[a.txt, deep]", entryNames().toString());
    }

    @Test
    public void unreadableArchiveShowsNothing() throws Exception {
        File broken = write(new File(root, "broken.zip"), "not a zip");
        view(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(broken), "application/zip"));
        // A file that is not a zip yields no entries rather than an error.
        assertEquals("[]", entryNames().toString());
    }
}
