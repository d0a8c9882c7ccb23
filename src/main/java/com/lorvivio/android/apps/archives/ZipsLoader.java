/*
 * Lists the child nodes of one archive folder node and sorts them. The comparator reads each
 * node's ZipArchiveEntry for time and size, and uses the node name for the extension and for
 * tie-breaking.
 */
package com.lorvivio.android.apps.archives;

import android.content.Context;
import android.net.Uri;

import com.lorvivio.android.R;
import com.lorvivio.android.apps.archives.models.Node;
import com.lorvivio.android.apps.files.content.VFSLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.io.FilenameUtils;

public class ZipsLoader extends VFSLoader<Node> {

    public ZipsLoader(Context context, Uri directoryUri) {
        super(context, directoryUri);
    }

    /**
     * Passes no URI to the base loader and sets the folder node directly.
     */
    public ZipsLoader(Context context, Node node, boolean showHidden, int sort, int sortOrder, int sortGroup) {
        this(context, null);
        mDirectory = node;
        mShowHidden = showHidden;
        mSort = sort;
        mSortOrder = sortOrder;
        mSortGroup = sortGroup;
    }

    @Override
    protected List<Node> list(Node directory, boolean showHidden) {
        // The showHidden argument is ignored.
        return directory.list();
    }

    @Override
    public void sort(List<Node> nodes, final int sort, final boolean sortOrder) {
        // As in FilesLoader: folders come first when ascending and last when descending, then the
        // chosen key, then the name. An unknown sort id sorts by the folder key and the name.
        Collections.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node n1, Node n2) {
                // Every node's value must be a ZipArchiveEntry, as it is for nodes built by
                // ZipUtils.getTree.
                ZipArchiveEntry e1 = (ZipArchiveEntry) n1.getValue();
                ZipArchiveEntry e2 = (ZipArchiveEntry) n2.getValue();
                // The operands are swapped so that a folder in n1 against a file in n2 gives
                // compare(false, true), which is -1, and the folder sorts first.
                int result = Boolean.compare(n2.isDirectory(), n1.isDirectory());
                if (result == 0) {
                    switch (sort) {
                        case R.id.action_sort_last_modified:
                            // Compares entry times in milliseconds.
                            result = Long.compare(e1.getTime(), e2.getTime());
                            break;
                        case R.id.action_sort_type:
                            // A name with no dot has an empty extension, so it sorts before any
                            // named extension.
                            result = FilenameUtils.getExtension(n1.getName())
                                    .compareToIgnoreCase(FilenameUtils.getExtension(n2.getName()));
                            break;
                        case R.id.action_sort_size:
                            // ZipArchiveEntry reports an unknown size as -1, so such entries sort
                            // before all known sizes.
                            result = Long.compare(e1.getSize(), e2.getSize());
                            break;
                    }
                }
                if (result == 0) {
                    result = n1.getName().compareToIgnoreCase(n2.getName());
                }
                // Negating the whole result reverses every key together, the folder key included.
                return sortOrder ? result : -result;
            }
        });
    }
}
