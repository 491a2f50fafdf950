package com.pelvibex.swing.tree;

import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Paints a highlight for a tree path and returns the path it was actually
 * painted at.
 */
public interface TreeHighlighter {
    /**
     * Callers compare the returned path with nodePath to tell whether the node was hidden.
     */
    public TreePath paintHilight(Graphics g, JTree jTree,
                                 TreePath nodePath);
}
