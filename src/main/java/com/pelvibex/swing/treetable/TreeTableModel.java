package com.pelvibex.swing.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have values in columns. Column 0 is the tree itself.
 */
public interface TreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    /**
     * Value of the given tree node in the given column.
     */
    Object getValueAt(Object node, int column);
}
