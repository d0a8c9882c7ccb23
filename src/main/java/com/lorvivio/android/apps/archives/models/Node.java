/*
 * Describes one entry in an archive tree: its name, parent, underlying value, directory flag and
 * children.
 */
package com.lorvivio.android.apps.archives.models;

import java.util.ArrayList;

public interface Node {
    boolean isLeaf();

    boolean isDirectory();

    String getName();

    Node getParent();

    Object getValue();

    boolean addChild(Node node);

    ArrayList<Node> list();
}
