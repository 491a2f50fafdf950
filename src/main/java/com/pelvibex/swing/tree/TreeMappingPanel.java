/*
 * Sits between an input tree and an output tree and draws one curve per mapping in a MappingModel.
 * Each curve runs from the middle of a source row at the left edge to the middle of its target row
 * at the right edge. An end inside a collapsed subtree moves up to the nearest displayed ancestor,
 * and a curve is dashed only when both ends had to move. A curve is skipped when both its rows lie
 * above, or both lie below, the visible rows, and each row pair is drawn once. Tree expansion,
 * scrolling of either tree's JScrollPane and model events trigger repaints. The tree and
 * scroll-bar listeners are attached in addNotify and detached in removeNotify.
 */
package com.pelvibex.swing.tree;

import com.pelvibex.tree.mapper.MappingModel;
import com.pelvibex.tree.mapper.MappingModelListener;
import com.pelvibex.tree.visitor.Visitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.CubicCurve2D;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

public class TreeMappingPanel extends JPanel
    implements MappingModelListener, TreeExpansionListener,
    AdjustmentListener {
    MappingModel model;
    JTree inTree, outTree;

    public TreeMappingPanel(JTree inTree, MappingModel model, JTree outTree) {
        this.inTree = inTree;
        this.model = model;
        this.outTree = outTree;
        // The background is copied from the input tree once, at construction.
        setBackground(inTree.getBackground());
        // This model listener is added once here, unlike the other listeners, which come and go
        // with addNotify and removeNotify.
        model.addMappingModelListener(this);
    }

    /**
     * Scroll panes are found by walking up from each tree at the moment the panel is added. A tree
     * that is not inside a JScrollPane then gets no scroll tracking.
     */
    protected void addListeners() {
        inTree.addTreeExpansionListener(this);
        outTree.addTreeExpansionListener(this);
        JScrollPane inTreeScrollPane = (JScrollPane) SwingUtilities.
            getAncestorOfClass(JScrollPane.class, inTree);
        if (inTreeScrollPane != null)
            inTreeScrollPane.getVerticalScrollBar().addAdjustmentListener(this);
        JScrollPane outTreeScrollPane = (JScrollPane) SwingUtilities.
            getAncestorOfClass(JScrollPane.class, outTree);
        if (outTreeScrollPane != null)
            outTreeScrollPane.getVerticalScrollBar().addAdjustmentListener(this);
    }

    /**
     * Looks the scroll panes up again rather than keeping references, so it detaches from whatever
     * panes enclose the trees now.
     */
    protected void removeListeners() {
        inTree.removeTreeExpansionListener(this);
        outTree.removeTreeExpansionListener(this);
        JScrollPane inTreeScrollPane = (JScrollPane) SwingUtilities.
            getAncestorOfClass(JScrollPane.class, inTree);
        if (inTreeScrollPane != null)
            inTreeScrollPane.
                getVerticalScrollBar().removeAdjustmentListener(this);
        JScrollPane outTreeScrollPane = (JScrollPane) SwingUtilities.
            getAncestorOfClass(JScrollPane.class, outTree);
        if (outTreeScrollPane != null)
            outTreeScrollPane.
                getVerticalScrollBar().removeAdjustmentListener(this);
    }

    public void addNotify() {
        super.addNotify();
        addListeners();
    }

    public void removeNotify() {
        super.removeNotify();
        removeListeners();
    }

    /**
     * Climbs to the nearest displayed ancestor; this requires that some ancestor is displayed.
     */
    protected TreePath getVisiblePath(JTree tree, TreePath path) {
        while (!tree.isVisible(path))
            path = path.getParentPath();
        return path;
    }

    /**
     * Reused buffers holding the first and last visible row of each tree, refilled on every paint.
     */
    int[] inRange = {-1, -1};
    int[] outRange = {-1, -1};

    /**
     * Rows are found from the viewport's top and bottom y. For example, a viewport spanning y 100
     * to 300 with 20-pixel rows gives roughly rows 5 to 15. The given array is filled in place; a
     * new one is made only when it is null.
     */
    public int[] getVisibleRows(JTree tree, int[] range) {
        Rectangle rect = tree.getVisibleRect();
        TreePath minValidTreePath = tree.getClosestPathForLocation(0, rect.y);
        TreePath maxValidTreePath = tree.getClosestPathForLocation(0,
            rect.y + rect.height);
        int minRow = tree.getRowForPath(minValidTreePath);
        int maxRow = tree.getRowForPath(maxValidTreePath);
        if (range == null)
            range = new int[]{minRow, maxRow};
        else {
            range[0] = minRow;
            range[1] = maxRow;
        }
        return range;
    }

    public void paintChildren(Graphics g) {
        super.paintChildren(g);
        // Every curve drawn in this pass is light grey.
        g.setColor(Color.lightGray);
        paintMappings((Graphics2D) g);
    }

    private void paintMappings(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        // row pairs already drawn, each entry enclosed in ';'
        StringBuffer rendered = new StringBuffer(";");
        Visitor sources = model.getSourceMappings();
        TreePath src = null;
        getVisibleRows(inTree, inRange);
        getVisibleRows(outTree, outRange);
        while ((src = ((TreePath) sources.next())) != null) {
            Visitor targets = model.getMappingsFrom(src);
            boolean inVisible = true;
            // The source row may be a collapsed ancestor. inVisible records whether the path's own
            // row was reached.
            while (!inTree.isVisible(src)) {
                src = src.getParentPath();
                inVisible = false;
            }
            int inRow = inTree.getRowForPath(src);
            TreePath tgt;
            while ((tgt = ((TreePath) targets.next())) != null) {
                boolean outVisible = true;
                while (!outTree.isVisible(tgt)) {
                    tgt = tgt.getParentPath();
                    outVisible = false;
                }
                // A curve is skipped only when both ends lie on the same side of the view. Curves
                // that cross the viewport are still drawn.
                int outRow = outTree.getRowForPath(tgt);
                //not in visible range
                if ((inRow < inRange[0] && outRow < outRange[0]) ||
                    (inRow > inRange[1] && outRow > outRange[1]))
                    continue;
                // The key is searched with a leading ';' so that whole entries match. For example,
                // ";3.4;" is not found in ";13.4;" and does not match "3.45". When several
                // mappings fall on the same row pair, the first one decides the stroke.
                String rowStr = inRow + "." + outRow + ";";
                if (rendered.toString().indexOf(";" + rowStr) == -1) {
                    paintMap(g, src, tgt, inVisible, outVisible);
                    rendered.append(rowStr);
                }
            }
        }
    }

    private void paintMap(Graphics2D g, TreePath src, TreePath tgt,
                          boolean inVisible, boolean outVisible) {
        Rectangle bounds1 = inTree.getPathBounds(src);
        Rectangle bounds2 = outTree.getPathBounds(tgt);
        // An end without bounds is not drawn.
        if (bounds1 == null || bounds2 == null)
            return;
        // Both row positions are converted into this panel's coordinates, so the curve spans from
        // x 0 to the panel's width.
        Point p1 = SwingUtilities.convertPoint(inTree, bounds1.getLocation(), this);
        Point p2 = SwingUtilities.convertPoint(outTree, bounds2.getLocation(), this);
        int x1 = 0;
        int y1 = p1.y + bounds1.height / 2;
        int x2 = getWidth();
        int y2 = p2.y + bounds2.height / 2;
        // Both control points sit at the horizontal middle, one at each end's height, which gives
        // an S-shaped curve. For example, with y1 10, y2 90 and width 100 they are (50, 10) and
        // (50, 90).
        int cx = x1 + (x2 - x1) / 2;
        int cy = y1;
        int cx2 = cx;
        int cy2 = y2;
        // The line is solid when at least one end is its own row, and dashed only when both ends
        // were moved to ancestors.
        g.setStroke(inVisible || outVisible ?
            LineHighlighter.NORMAL_LINE_STROKE :
            LineHighlighter.HIDDEN_LINE_STROKE);
        g.draw(new CubicCurve2D.Float(x1, y1, cx, cy, cx2, cy2, x2, y2));
    }

    public void treeExpanded(TreeExpansionEvent e) {
        repaint();
    }

    public void treeCollapsed(TreeExpansionEvent e) {
        repaint();
    }


    public void mapAdded(Object source, Object target) {
        if (!isShowing())
            return;
        TreePath src = (TreePath) source;
        boolean inVisible = true;
        while (!inTree.isVisible(src)) {
            src = src.getParentPath();
            inVisible = false;
        }
        TreePath tgt = (TreePath) target;
        boolean outVisible = true;
        while (!outTree.isVisible(tgt)) {
            tgt = tgt.getParentPath();
            outVisible = false;
        }
        // Draws just the new curve at once on getGraphics() instead of scheduling a repaint. The
        // next full paint draws it again through paintMappings with the grey colour and
        // anti-aliasing.
        paintMap((Graphics2D) getGraphics(),
            src, tgt,
            inVisible, outVisible);
    }

    public void mapRemoved(Object source, Object target) {
        // A drawn curve cannot be erased on its own, so the whole panel is repainted.
        repaint();
    }

    public void modelChanged() {
        repaint();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Either tree's vertical scroll moves its rows, so every curve end may shift.
        repaint();
    }
}
