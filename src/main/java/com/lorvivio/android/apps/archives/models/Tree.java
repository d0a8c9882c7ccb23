/*
 * Holds an archive's tree as a root node plus a map of named branch nodes for lookup by name.
 */
package com.lorvivio.android.apps.archives.models;

import java.util.HashMap;

public class Tree {
    private Node mRoot;
    public HashMap<String, Node> mBranchs = new HashMap<>();

    public boolean contains(String key) {
        return mBranchs.containsKey(key);
    }

    /**
     * Putting a name that is already present replaces its earlier node.
     */
    public void addBranch(String name, Node node) {
        mBranchs.put(name, node);
    }

    public Node getBranch(String name) {
        return mBranchs.get(name);
    }

    public boolean addNode(Node node) {
        return false;
    }

    public void setRoot(Node root) {
        mRoot = root;
    }

    public Node getRoot() {
        return mRoot;
    }
}
