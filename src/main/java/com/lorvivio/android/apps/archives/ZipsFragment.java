/*
 * Opens a zip named by the activity's file: URI, builds its entry tree once, and starts at the
 * root node. Opening a folder item makes that node current and reloads. The loader then lists the
 * current node's children, and each row shows only the node's name.
 */
package com.lorvivio.android.apps.archives;

import android.content.Loader;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivio.android.R;
import com.lorvivio.android.apps.archives.models.Node;
import com.lorvivio.android.apps.archives.models.Tree;
import com.lorvivio.android.apps.files.VFSFragment;
import com.lorvivio.android.widget.ViewHolder;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ZipsFragment extends VFSFragment<Node> {

    /**
     * Set only when the intent scheme is "file".
     */
    private Tree mTree;
    /**
     * The folder shown now, which is handed to each new loader. It stays null when the intent has
     * no file: URI.
     */
    private Node mNode;

    @Override
    protected void onInitTab() {

    }

    @Override
    protected boolean onOperate(int itemId, ArrayList<Node> items) {
        boolean b;
        switch (itemId) {
            case com.dortador.lindamanager.R.id.action_item_open:
                // Only the first selected item is opened. Opening a file node does nothing, but it
                // still counts as handled.
                Node item = items.get(0);
                if (item.isDirectory()) {
                    mNode = item;
                    reload();
                }
                b = true;
                break;
            default:
                b = super.onOperate(itemId, items);
                break;
        }
        return b;
    }

    @Override
    protected View onGetItemView(Node item, int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates and tags a holder only for a new row. A recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, parent, false);
            vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(android.R.id.title);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.title.setText(item.getName());
        return convertView;
    }

    @Override
    protected void onItemChecked(ActionMode mode) {
    }

    @Override
    public Loader<List<Node>> onCreateLoader(int id, Bundle args) {
        // Hidden entries are never requested, and sorting uses the settings from the base
        // fragment.
        return new ZipsLoader(getActivity(), mNode, false, mSort, mSortOrder, mSortGroup);
    }

    private void extract(File zipFile, String entry, File dest, String encoding) {

    }

    private static final char ZIP_SEPARATOR = '/';
    private static final String ENTRY_ROOT = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scheme = getActivity().getIntent().getScheme();
        if (scheme != null && scheme.equals("file")) {
            // The data string is parsed as a URI. URI.create rejects malformed strings, and
            // File(URI) needs an absolute file URI.
            File entryFile = new File(URI.create(getActivity().getIntent().getDataString()));
            mTree = ZipUtils.getTree(entryFile);
            mNode = mTree.getRoot();
        }
    }
}
