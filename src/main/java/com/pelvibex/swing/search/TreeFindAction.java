package com.pelvibex.swing.search;

import com.pelvibex.swing.tree.XTree;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

/**
 * Finds the next visible tree row whose text starts with the search text, and selects it.
 */
public class TreeFindAction extends FindAction {

    public TreeFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    protected boolean changed(JComponent comp, String text, Position.Bias bias) {
        JTree tree = (JTree) comp;
        int rows = tree.getRowCount();
        if (rows == 0)
            return false;
        int row = Math.max(0, tree.getLeadSelectionRow());
        if (bias != null)
            row = (row + (bias == Position.Bias.Backward ? rows - 1 : 1)) % rows;
        Position.Bias direction = bias == Position.Bias.Backward ? Position.Bias.Backward : Position.Bias.Forward;
        TreePath path = tree instanceof XTree
                ? ((XTree) tree).getNextMatch(text, ignoreCase, row, direction)
                : nextMatch(tree, text, row, direction);
        if (path == null)
            return false;
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return true;
    }

    private TreePath nextMatch(JTree tree, String text, int startRow, Position.Bias bias) {
        int rows = tree.getRowCount();
        int increment = bias == Position.Bias.Backward ? rows - 1 : 1;
        int row = startRow;
        do {
            TreePath path = tree.getPathForRow(row);
            String value = tree.convertValueToText(path.getLastPathComponent(), tree.isRowSelected(row),
                                                   tree.isExpanded(row), true, row, false);
            if (matches(value, text))
                return path;
            row = (row + increment) % rows;
        } while (row != startRow);
        return null;
    }
}
