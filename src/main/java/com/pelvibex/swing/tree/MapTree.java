/*
 * A tree that paints a highlight for each mapped path of a MappingModel after its rows are
 * painted. It uses either the source or the target side, as chosen in setMappingModel. The
 * painting pass expects mapping paths in ascending compareTo order. It skips paths above the
 * viewport, hands each remaining one to the TreeHighlighter and stops after the last visible row.
 * When the highlighter reports that it drew at an ancestor, every mapping hidden under that
 * collapsed ancestor is skipped at once. As a model listener, the tree repaints only the affected
 * row band on add or remove, and the whole tree on model change.
 */
package com.pelvibex.swing.tree;

import com.pelvibex.tree.IndexedTreePath;
import com.pelvibex.tree.TreePathUtil;
import com.pelvibex.tree.mapper.MappingModel;
import com.pelvibex.tree.mapper.MappingModelListener;
import com.pelvibex.tree.visitor.LookAheadVisitor;
import com.pelvibex.tree.visitor.LookAheadVisitorEnumeration;
import com.pelvibex.tree.visitor.Visitor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MapTree extends XTree implements MappingModelListener {
    private MappingModel mappingModel;

    public MapTree() {
    }

    public MapTree(Hashtable value) {
        super(value);
    }

    public MapTree(TreeModel newModel) {
        super(newModel);
    }

    public MapTree(Object[] value) {
        super(value);
    }

    public MapTree(TreeNode root) {
        super(root);
    }

    public MapTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

    public MapTree(Vector value) {
        super(value);
    }

    /**
     * Defaults to the source side; only setMappingModel changes it.
     */
    private boolean sourceMaps = true;
    protected TreeHighlighter highlighter;

    public MappingModel getMappingModel() {
        return mappingModel;
    }

    /**
     * Moves this listener from the old model to the new one, so a replaced model no longer
     * triggers repaints. A null highlighter turns mapping painting off.
     */
    public void setMappingModel(MappingModel mappingModel, boolean sourceMaps, TreeHighlighter highlighter) {
        if (this.mappingModel != null)
            this.mappingModel.removeMappingModelListener(this);
        if (mappingModel != null)
            mappingModel.addMappingModelListener(this);
        this.mappingModel = mappingModel;
        this.sourceMaps = sourceMaps;
        this.highlighter = highlighter;
    }

    public boolean isSourceMaps() {
        return sourceMaps;
    }

    public Visitor getMappings() {
        return sourceMaps ? mappingModel.getSourceMappings() :
            mappingModel.getTargetMappings();
    }

    /**
     * paintChildren runs after the rows have been painted in paintComponent, so the highlights lie
     * over the cells.
     */
    protected void paintChildren(Graphics graphics) {
        super.paintChildren(graphics);
        paintMappings(graphics);
    }

    private void paintMappings(Graphics graphics) {
        if (highlighter == null) return;
        Visitor visitor = getMappings();
        if (visitor != null)
            paintMappings(graphics, highlighter, visitor);
    }

    protected void paintMappings(Graphics g, TreeHighlighter highlighter,
                                 Visitor visitor) {
        // A plain visitor is wrapped in LookAheadVisitorEnumeration so that the painting loop can
        // read current() after next().
        paintMappings(g, highlighter,
            (visitor instanceof LookAheadVisitor) ?
            (LookAheadVisitor) visitor :
            new LookAheadVisitorEnumeration(visitor));
    }

    /**
     * The visitor must yield TreePath objects that are also Comparable against IndexedTreePath, in
     * ascending order. Those comparisons alone decide where the visible range starts and ends.
     */
    protected void paintMappings(Graphics g, TreeHighlighter highlighter,
                                 LookAheadVisitor visitor) {
        Rectangle rect = getVisibleRect();
        // The paths at the top and bottom edges of the viewport are turned into indexed paths so
        // they can be compared with the mapping paths.
        TreePath pathRect1 = super.getClosestPathForLocation(0, rect.y);
        TreePath pathRect2 =
            super.getClosestPathForLocation(0, rect.y + rect.height);
        IndexedTreePath minValidTreePath =
            TreePathUtil.toIndexedTreePath(pathRect1, getModel());
        IndexedTreePath maxValidTreePath =
            TreePathUtil.toIndexedTreePath(pathRect2, getModel());
        TreePath mappingTreePath;

        // skip mappings above the visible area
        while ((mappingTreePath = ((TreePath) visitor.next())) != null &&
            (((Comparable) mappingTreePath).compareTo(minValidTreePath) < 0))
            ;
        // After the skip loop, current() is the first mapping at or after the top row. Each pass
        // paints current() and then advances.
        while ((mappingTreePath = ((TreePath) visitor.current())) != null) {
            if (((Comparable) mappingTreePath).compareTo(maxValidTreePath) > 0) {
                // A mapping past the bottom row that lies under the bottom row's path is hidden
                // there. It is painted once at that row before the loop stops.
                if (maxValidTreePath.isDescendant(mappingTreePath)) {
                    highlighter.paintHilight(g, this,
                        mappingTreePath);
                }
                break;
            }
            TreePath path = highlighter.paintHilight(g, this,
                mappingTreePath);
            if (!path.equals(mappingTreePath)) {
                // painted at a collapsed ancestor: skip the mappings hidden under it
                int row = getRowForPath(path);
                IndexedTreePath nextValidTreePath =
                    TreePathUtil.toIndexedTreePath(
                        getPathForRow(row + 1), getModel());
                while ((mappingTreePath =
                    ((TreePath) visitor.next())) != null &&
                    ((Comparable) mappingTreePath).compareTo(
                        nextValidTreePath) < 0) ;
                // The skip loop already leaves the next mapping in current(). Only the else branch
                // advances, so no mapping is lost.
                if (mappingTreePath == null)
                    break;
            }
            else visitor.next();
        }
    }

    /**
     * Repaints only the band of the mapped row across the visible width, not the whole tree.
     * Nothing happens while the tree is not showing or the path's row is not displayed.
     */
    protected void invalidateMapping(Object source1, Object target) {
        if (!isShowing())
            return;
        // Picks the end of the mapping that belongs to this tree: the source when showing source
        // mappings, otherwise the target.
        Object source = sourceMaps ? source1 : target;
        if (isVisible((TreePath) source)) {
            Rectangle rectBounds = getPathBounds((TreePath) source);
            Rectangle visibleRect = getVisibleRect();
            repaint(visibleRect.x, rectBounds.y,
                visibleRect.width, rectBounds.height);
        }
    }

    public void mapAdded(Object source, Object target) {
        invalidateMapping(source, target);
    }

    public void mapRemoved(Object source, Object target) {
        invalidateMapping(source, target);
    }

    public void modelChanged() {
        repaint();
    }
}
