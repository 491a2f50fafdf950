package com.pelvibex.swing.combo.tree;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.tree.TreeModel;

/**
 * Enumerates the children of a node of a tree model; <code>depth</code> is the depth of those children.
 */
class ChildrenEnumeration implements Enumeration {
    /**
     * Never changed in this class; it stays 0 unless the user of the enumeration sets it.
     */
    int depth = 0;

    private TreeModel treeModel;
    private Object node;
    private int index = 0;
    private int count;

    public ChildrenEnumeration(TreeModel treeModel, Object node) {
        this.treeModel = treeModel;
        this.node = node;
        // The child count is read once, so children added to or removed from the node afterwards
        // are not reflected.
        this.count = treeModel.getChildCount(node);
    }

    public boolean hasMoreElements() {
        return index < count;
    }

    public Object nextElement() {
        // Throws as the Enumeration contract requires once the children are used up.
        if (index >= count)
            throw new NoSuchElementException();
        return treeModel.getChild(node, index++);
    }
}
