/*
 * Adapts a zip entry from Commons Compress to the Node interface. It keeps the parent link and a
 * mutable child list, and reduces the entry's full path to its last segment for display.
 */
package com.lorvivio.android.apps.archives.models;

import java.util.ArrayList;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class ZipArchiveEntryNode implements Node {
    private String mName;
    private Node mParent;
    private ZipArchiveEntry mValue;
    private boolean isDirectory;
    private ArrayList<Node> mChildren = new ArrayList<>();

    public ZipArchiveEntryNode(Node parent, ZipArchiveEntry archiveEntry) {
        mParent = parent;
        mValue = archiveEntry;
        mName = mValue.getName();
        isDirectory = mValue.isDirectory();
        // Zip directory entries end with a slash, so it is dropped first; for "a/b/" the name
        // becomes "a/b", and the step below turns it into "b".
        if (isDirectory) {
            mName = mName.substring(0, mName.length() - 1);
        }
        // Set name without full path
        int pos = mName.lastIndexOf('/');
        if (pos >= 0) {
            mName = mName.substring(pos + 1);
        }
    }

    @Override
    public boolean isLeaf() {
        // This depends only on children, so an empty directory also counts as a leaf.
        return mChildren.isEmpty();
    }

    @Override
    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Node getParent() {
        return mParent;
    }

    @Override
    public Object getValue() {
        return mValue;
    }

    @Override
    public boolean addChild(Node node) {
        return mChildren.add(node);
    }

    @Override
    public ArrayList<Node> list() {
        // The internal list itself is returned, so callers that change it change this node's
        // children.
        return mChildren;
    }
}
