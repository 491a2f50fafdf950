/*
 * Stand-in for com.jidesoft.tree.TreeUtils of the commercial JIDE Grids, which no registry
 * serves: only expandAll.
 */
package com.jidesoft.tree;

import javax.swing.JTree;

public class TreeUtils {

    /**
     * Expands every row of the tree, including rows that appear while expanding.
     */
    public static void expandAll(JTree tree, boolean expand) {
        for (int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);
    }
}
