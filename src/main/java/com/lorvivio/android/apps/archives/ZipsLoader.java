package com.lorvivio.android.apps.archives;

import android.content.Context;
import android.net.Uri;

import com.lorvivio.android.apps.archives.models.Node;
import com.lorvivio.android.apps.files.content.VFSLoader;

import java.util.List;

public class ZipsLoader extends VFSLoader<Node> {

    public ZipsLoader(Context context, Uri directoryUri) {
        super(context, directoryUri);
    }

    /**
     * Lists the children of node. The Uri is null because listing comes from the in-memory tree.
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
        List<Node> fileInfoList = directory.list();
        return fileInfoList;
    }

    @Override
    public void sort(List<Node> nodes, int sort, boolean sortOrder) {
    }
}
