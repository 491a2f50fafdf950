/*
 * Paints a horizontal marker line for a tree path. For left-to-right trees it runs from the row's
 * right side to the tree's far edge, otherwise from the left edge to the row. paintHilight uses a
 * solid stroke when the path has bounds. Otherwise it walks up to the nearest ancestor that has
 * bounds and draws there with a dashed stroke. It returns the path it actually drew at, so callers
 * can tell that a node was collapsed away. getInstance hands out one shared instance, so
 * setUnSelectedNodeColor changes the colour for every caller that uses it.
 */
package com.pelvibex.swing.tree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Draws a line from a tree node to the tree's edge; dashed when the node
 * itself is hidden and the line is drawn at its nearest visible ancestor.
 */
public class LineHighlighter implements TreeHighlighter {
    public static final BasicStroke NORMAL_LINE_STROKE =
        new BasicStroke(
            1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL);
    /**
     * Dashes of 5 pixels alternate with 5-pixel gaps, starting at phase 0.
     */
    public static final BasicStroke HIDDEN_LINE_STROKE =
        new BasicStroke(
            1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_BEVEL, 10,
            new float[]{5},
            0);
    private static final LineHighlighter SINGLETON =
        new LineHighlighter();

    public static LineHighlighter getInstance() {
        return SINGLETON;
    }

    private Color unSelectedNodeColor = Color.lightGray;
    private Color selectedNodeColor =
        new Color(62, 149, 255);

    public Color getUnSelectedNodeColor() {
        return unSelectedNodeColor;
    }

    public void setUnSelectedNodeColor(Color unSelectedNodeColor) {
        this.unSelectedNodeColor = unSelectedNodeColor;
    }

    protected boolean isLeft2Right(JTree tree) {
        return tree.getComponentOrientation().isLeftToRight();
    }

    public TreePath paintHilight(Graphics g, JTree jTree,
                                 TreePath treePath) {
        boolean isLeft2Right = isLeft2Right(jTree);

        g.setColor(unSelectedNodeColor);
        Rectangle rect = jTree.getPathBounds(treePath);
        // getPathBounds gives null when the node is not displayed, for example when an ancestor is
        // collapsed.
        if (rect != null) {
            ((Graphics2D) g).setStroke(NORMAL_LINE_STROKE);
            drawLine(g, jTree, rect, isLeft2Right);
        }
        else {
            ((Graphics2D) g).setStroke(HIDDEN_LINE_STROKE);
            // Precondition: some ancestor of the path is displayed, so the climb stops before
            // running out of parents.
            while ((rect = jTree.getPathBounds(treePath)) == null)
                treePath = treePath.getParentPath();
            drawLine(g, jTree, rect, isLeft2Right);
        }
        // The result equals the argument only when the node's own row was drawn. MapTree compares
        // the two to skip the mappings hidden under a collapsed ancestor.
        return treePath;
    }

    protected void drawLine(Graphics g, JTree jTree, Rectangle rect,
                            boolean isLeft2Right) {
        // The line sits at the row's vertical middle. For example, a row at y 40 with height 18 is
        // drawn at y 49.
        int y = rect.y + rect.height / 2;
        if (isLeft2Right)
            g.drawLine(rect.x + rect.width, y, jTree.getWidth() - 1, y);
        else
            g.drawLine(0, y, rect.x, y);
    }
}
