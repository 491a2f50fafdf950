/*
 * Extends JTree with type-ahead search, label and tooltip text supplied through client properties,
 * bulk expand and collapse, saving and restoring expansion as a string of row indexes,
 * drag-and-drop autoscrolling and an optional popup menu. Every constructor installs the search
 * actions and key listener, builds expandAllAction, and creates a hover adapter. When the cell
 * under the mouse is clipped by the visible area, that adapter swaps in a glass pane that repaints
 * the cell with the tree's own renderer. getNextMatch reads labels through convertValueToText, so
 * search matches whatever text the STRING_CONVERTOR client property produces. The popup menu is
 * off until enablePopupMenu is called, and getPopupActions supplies its entries.
 */
package com.pelvibex.swing.tree;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.search.FindAction;
import com.pelvibex.swing.search.IncrementalSearchKeyListener;
import com.pelvibex.swing.search.TreeFindAction;
import com.pelvibex.tree.IndexedTreePath;
import com.pelvibex.tree.TreePathUtil;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.util.I18N;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.Position;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class XTree extends JTree implements Autoscroll {
    /**
     * Uses JTree's default model. The search fields are already set when installIncrementalSearch
     * runs, because field initializers run right after super() returns, before the rest of any
     * constructor body.
     */
    public XTree() {
        super();
        installIncrementalSearch();
        // Collapses the single selected row, then expands its subtree, skipping nodes that repeat
        // an ancestor and stopping once the row index passes 1000.
        expandAllAction = new AbstractAction(I18N.getMessage(XTree.class, "EXPAND_ALL_ACTION")) {
            public void actionPerformed(ActionEvent e) {
                // isEnabled is recomputed from the live selection. This guard keeps
                // getSelectionRows()[0] from being read when nothing is selected or when several
                // rows are selected.
                if (!isEnabled())
                    return;

                expandAll(getSelectionRows()[0], true, 1000);
            }

            public boolean isEnabled() {
                return getSelectionCount() == 1;
            }
        };
        // paints the hovered cell on the glass pane when the row is clipped by the viewport
        adapter = new MouseInputAdapter() {

            // Non-null exactly while c is installed as the root pane's glass pane; it holds the
            // pane to put back.
            Component oldGlassPane;
            // Hover state written by mouseMoved and read by c.paint; c is only made visible after
            // these are set.
            TreePath path;
            int row;
            Rectangle bounds;
            JComponent c;

            {
                // The adapter registers itself on the tree, so creating it is enough to turn the
                // hover overlay on.
                addMouseListener(this);
                addMouseMotionListener(this);

                c = new JComponent() {
                    public void paint(Graphics graphics) {
                        boolean isSelected = isRowSelected(row);
                        // Asks the renderer for the hovered node with its current selection and
                        // expansion state, the same way the tree itself would draw it.
                        Component ren = getCellRenderer().getTreeCellRendererComponent(XTree.this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, isSelected);

                        c.setFont(XTree.this.getFont());

                        // bounds are in tree coordinates; converting them into c's coordinates
                        // lays the copy exactly over the tree's cell, including the part outside
                        // the viewport.
                        Rectangle fbounds = javax.swing.SwingUtilities.convertRectangle(XTree.this, bounds, this);

                        SwingUtilities.paintComponent(graphics, ren, this, fbounds);

                        // Selected cells already stand out, so only unselected cells get the blue
                        // outline.
                        if (isSelected) return;

                        graphics.setColor(Color.blue);
                        Graphics2D g2d = (Graphics2D) graphics;
                        g2d.draw(fbounds);
                    }
                };
            }

            // Leaving the tree puts the saved glass pane back.
            public void mouseExited(MouseEvent e) {
                resetGlassPane();
            }

            // Does nothing when c is not installed, so mouseMoved can call it on every move.
            private void resetGlassPane() {
                if (oldGlassPane != null) {
                    c.setVisible(false);
                    XTree.this.getRootPane().setGlassPane(oldGlassPane);
                    oldGlassPane = null;
                }
            }

            public void mouseMoved(MouseEvent e) {
                path = getPathForLocation(e.getX(), e.getY());

                if (path == null) {
                    resetGlassPane();
                    return;
                }

                row = XTree.this.getRowForPath(path);

                bounds = XTree.this.getPathBounds(path);

                // Example: a label wider than the viewport, or a row half scrolled out, fails
                // contains and triggers the overlay. The first clipped hover saves the current
                // glass pane and installs c; later clipped hovers only repaint, so c draws the
                // newly hovered cell.
                if (!XTree.this.getVisibleRect().contains(bounds)) {
                    if (oldGlassPane == null) {
                        oldGlassPane = XTree.this.getRootPane().getGlassPane();

                        c.setOpaque(false);
                        XTree.this.getRootPane().setGlassPane(c);
                        c.setVisible(true);
                    } else {
                        XTree.this.getRootPane().repaint();
                    }
                } else {
                    resetGlassPane();
                }
            }

        };
    }

    /**
     * Same setup as the no-argument constructor, over the given model. Its action and hover
     * adapter are copies of those above, so a change to either must be repeated in all seven
     * constructors.
     */
    public XTree(TreeModel newModel) {
        super(newModel);
        installIncrementalSearch();
        expandAllAction = new AbstractAction(I18N.getMessage(XTree.class, "EXPAND_ALL_ACTION")) {
            public void actionPerformed(ActionEvent e) {
                if (!isEnabled())
                    return;

                expandAll(getSelectionRows()[0], true, 1000);
            }

            public boolean isEnabled() {
                return getSelectionCount() == 1;
            }
        };
        // paints the hovered cell on the glass pane when the row is clipped by the viewport
        adapter = new MouseInputAdapter() {

            Component oldGlassPane;
            TreePath path;
            int row;
            Rectangle bounds;
            JComponent c;

            {
                addMouseListener(this);
                addMouseMotionListener(this);

                c = new JComponent() {
                    public void paint(Graphics graphics) {
                        boolean isSelected = isRowSelected(row);
                        Component ren = getCellRenderer().getTreeCellRendererComponent(XTree.this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, isSelected);

                        c.setFont(XTree.this.getFont());

                        Rectangle fbounds = javax.swing.SwingUtilities.convertRectangle(XTree.this, bounds, this);

                        SwingUtilities.paintComponent(graphics, ren, this, fbounds);

                        if (isSelected) return;

                        graphics.setColor(Color.blue);
                        Graphics2D g2d = (Graphics2D) graphics;
                        g2d.draw(fbounds);
                    }
                };
            }

            public void mouseExited(MouseEvent e) {
                resetGlassPane();
            }

            private void resetGlassPane() {
                if (oldGlassPane != null) {
                    c.setVisible(false);
                    XTree.this.getRootPane().setGlassPane(oldGlassPane);
                    oldGlassPane = null;
                }
            }

            public void mouseMoved(MouseEvent e) {
                path = getPathForLocation(e.getX(), e.getY());

                if (path == null) {
                    resetGlassPane();
                    return;
                }

                row = XTree.this.getRowForPath(path);

                bounds = XTree.this.getPathBounds(path);

                if (!XTree.this.getVisibleRect().contains(bounds)) {
                    if (oldGlassPane == null) {
                        oldGlassPane = XTree.this.getRootPane().getGlassPane();

                        c.setOpaque(false);
                        XTree.this.getRootPane().setGlassPane(c);
                        c.setVisible(true);
                    } else {
                        XTree.this.getRootPane().repaint();
                    }
                } else {
                    resetGlassPane();
                }
            }

        };
    }

    /**
     * Same setup, with JTree wrapping root in a DefaultTreeModel.
     */
    public XTree(TreeNode root) {
        super(root);
        installIncrementalSearch();
        expandAllAction = new AbstractAction(I18N.getMessage(XTree.class, "EXPAND_ALL_ACTION")) {
            public void actionPerformed(ActionEvent e) {
                if (!isEnabled())
                    return;

                expandAll(getSelectionRows()[0], true, 1000);
            }

            public boolean isEnabled() {
                return getSelectionCount() == 1;
            }
        };
        // paints the hovered cell on the glass pane when the row is clipped by the viewport
        adapter = new MouseInputAdapter() {

            Component oldGlassPane;
            TreePath path;
            int row;
            Rectangle bounds;
            JComponent c;

            {
                addMouseListener(this);
                addMouseMotionListener(this);

                c = new JComponent() {
                    public void paint(Graphics graphics) {
                        boolean isSelected = isRowSelected(row);
                        Component ren = getCellRenderer().getTreeCellRendererComponent(XTree.this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, isSelected);

                        c.setFont(XTree.this.getFont());

                        Rectangle fbounds = javax.swing.SwingUtilities.convertRectangle(XTree.this, bounds, this);

                        SwingUtilities.paintComponent(graphics, ren, this, fbounds);

                        if (isSelected) return;

                        graphics.setColor(Color.blue);
                        Graphics2D g2d = (Graphics2D) graphics;
                        g2d.draw(fbounds);
                    }
                };
            }

            public void mouseExited(MouseEvent e) {
                resetGlassPane();
            }

            private void resetGlassPane() {
                if (oldGlassPane != null) {
                    c.setVisible(false);
                    XTree.this.getRootPane().setGlassPane(oldGlassPane);
                    oldGlassPane = null;
                }
            }

            public void mouseMoved(MouseEvent e) {
                path = getPathForLocation(e.getX(), e.getY());

                if (path == null) {
                    resetGlassPane();
                    return;
                }

                row = XTree.this.getRowForPath(path);

                bounds = XTree.this.getPathBounds(path);

                if (!XTree.this.getVisibleRect().contains(bounds)) {
                    if (oldGlassPane == null) {
                        oldGlassPane = XTree.this.getRootPane().getGlassPane();

                        c.setOpaque(false);
                        XTree.this.getRootPane().setGlassPane(c);
                        c.setVisible(true);
                    } else {
                        XTree.this.getRootPane().repaint();
                    }
                } else {
                    resetGlassPane();
                }
            }

        };
    }

    /**
     * Same setup; asksAllowsChildren goes to the DefaultTreeModel that JTree builds and decides
     * how leaves are recognised.
     */
    public XTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
        installIncrementalSearch();
        expandAllAction = new AbstractAction(I18N.getMessage(XTree.class, "EXPAND_ALL_ACTION")) {
            public void actionPerformed(ActionEvent e) {
                if (!isEnabled())
                    return;

                expandAll(getSelectionRows()[0], true, 1000);
            }

            public boolean isEnabled() {
                return getSelectionCount() == 1;
            }
        };
        // paints the hovered cell on the glass pane when the row is clipped by the viewport
        adapter = new MouseInputAdapter() {

            Component oldGlassPane;
            TreePath path;
            int row;
            Rectangle bounds;
            JComponent c;

            {
                addMouseListener(this);
                addMouseMotionListener(this);

                c = new JComponent() {
                    public void paint(Graphics graphics) {
                        boolean isSelected = isRowSelected(row);
                        Component ren = getCellRenderer().getTreeCellRendererComponent(XTree.this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, isSelected);

                        c.setFont(XTree.this.getFont());

                        Rectangle fbounds = javax.swing.SwingUtilities.convertRectangle(XTree.this, bounds, this);

                        SwingUtilities.paintComponent(graphics, ren, this, fbounds);

                        if (isSelected) return;

                        graphics.setColor(Color.blue);
                        Graphics2D g2d = (Graphics2D) graphics;
                        g2d.draw(fbounds);
                    }
                };
            }

            public void mouseExited(MouseEvent e) {
                resetGlassPane();
            }

            private void resetGlassPane() {
                if (oldGlassPane != null) {
                    c.setVisible(false);
                    XTree.this.getRootPane().setGlassPane(oldGlassPane);
                    oldGlassPane = null;
                }
            }

            public void mouseMoved(MouseEvent e) {
                path = getPathForLocation(e.getX(), e.getY());

                if (path == null) {
                    resetGlassPane();
                    return;
                }

                row = XTree.this.getRowForPath(path);

                bounds = XTree.this.getPathBounds(path);

                if (!XTree.this.getVisibleRect().contains(bounds)) {
                    if (oldGlassPane == null) {
                        oldGlassPane = XTree.this.getRootPane().getGlassPane();

                        c.setOpaque(false);
                        XTree.this.getRootPane().setGlassPane(c);
                        c.setVisible(true);
                    } else {
                        XTree.this.getRootPane().repaint();
                    }
                } else {
                    resetGlassPane();
                }
            }

        };
    }

    /**
     * Same setup, over the tree JTree builds from the table's entries.
     */
    public XTree(Hashtable value) {
        super(value);
        installIncrementalSearch();
        expandAllAction = new AbstractAction(I18N.getMessage(XTree.class, "EXPAND_ALL_ACTION")) {
            public void actionPerformed(ActionEvent e) {
                if (!isEnabled())
                    return;

                expandAll(getSelectionRows()[0], true, 1000);
            }

            public boolean isEnabled() {
                return getSelectionCount() == 1;
            }
        };
        // paints the hovered cell on the glass pane when the row is clipped by the viewport
        adapter = new MouseInputAdapter() {

            Component oldGlassPane;
            TreePath path;
            int row;
            Rectangle bounds;
            JComponent c;

            {
                addMouseListener(this);
                addMouseMotionListener(this);

                c = new JComponent() {
                    public void paint(Graphics graphics) {
                        boolean isSelected = isRowSelected(row);
                        Component ren = getCellRenderer().getTreeCellRendererComponent(XTree.this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, isSelected);

                        c.setFont(XTree.this.getFont());

                        Rectangle fbounds = javax.swing.SwingUtilities.convertRectangle(XTree.this, bounds, this);

                        SwingUtilities.paintComponent(graphics, ren, this, fbounds);

                        if (isSelected) return;

                        graphics.setColor(Color.blue);
                        Graphics2D g2d = (Graphics2D) graphics;
                        g2d.draw(fbounds);
                    }
                };
            }

            public void mouseExited(MouseEvent e) {
                resetGlassPane();
            }

            private void resetGlassPane() {
                if (oldGlassPane != null) {
                    c.setVisible(false);
                    XTree.this.getRootPane().setGlassPane(oldGlassPane);
                    oldGlassPane = null;
                }
            }

            public void mouseMoved(MouseEvent e) {
                path = getPathForLocation(e.getX(), e.getY());

                if (path == null) {
                    resetGlassPane();
                    return;
                }

                row = XTree.this.getRowForPath(path);

                bounds = XTree.this.getPathBounds(path);

                if (!XTree.this.getVisibleRect().contains(bounds)) {
                    if (oldGlassPane == null) {
                        oldGlassPane = XTree.this.getRootPane().getGlassPane();

                        c.setOpaque(false);
                        XTree.this.getRootPane().setGlassPane(c);
                        c.setVisible(true);
                    } else {
                        XTree.this.getRootPane().repaint();
                    }
                } else {
                    resetGlassPane();
                }
            }

        };
    }

    /**
     * Same setup, over the tree JTree builds from the array's elements.
     */
    public XTree(Object value[]) {
        super(value);
        installIncrementalSearch();
        expandAllAction = new AbstractAction(I18N.getMessage(XTree.class, "EXPAND_ALL_ACTION")) {
            public void actionPerformed(ActionEvent e) {
                if (!isEnabled())
                    return;

                expandAll(getSelectionRows()[0], true, 1000);
            }

            public boolean isEnabled() {
                return getSelectionCount() == 1;
            }
        };
        // paints the hovered cell on the glass pane when the row is clipped by the viewport
        adapter = new MouseInputAdapter() {

            Component oldGlassPane;
            TreePath path;
            int row;
            Rectangle bounds;
            JComponent c;

            {
                addMouseListener(this);
                addMouseMotionListener(this);

                c = new JComponent() {
                    public void paint(Graphics graphics) {
                        boolean isSelected = isRowSelected(row);
                        Component ren = getCellRenderer().getTreeCellRendererComponent(XTree.this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, isSelected);

                        c.setFont(XTree.this.getFont());

                        Rectangle fbounds = javax.swing.SwingUtilities.convertRectangle(XTree.this, bounds, this);

                        SwingUtilities.paintComponent(graphics, ren, this, fbounds);

                        if (isSelected) return;

                        graphics.setColor(Color.blue);
                        Graphics2D g2d = (Graphics2D) graphics;
                        g2d.draw(fbounds);
                    }
                };
            }

            public void mouseExited(MouseEvent e) {
                resetGlassPane();
            }

            private void resetGlassPane() {
                if (oldGlassPane != null) {
                    c.setVisible(false);
                    XTree.this.getRootPane().setGlassPane(oldGlassPane);
                    oldGlassPane = null;
                }
            }

            public void mouseMoved(MouseEvent e) {
                path = getPathForLocation(e.getX(), e.getY());

                if (path == null) {
                    resetGlassPane();
                    return;
                }

                row = XTree.this.getRowForPath(path);

                bounds = XTree.this.getPathBounds(path);

                if (!XTree.this.getVisibleRect().contains(bounds)) {
                    if (oldGlassPane == null) {
                        oldGlassPane = XTree.this.getRootPane().getGlassPane();

                        c.setOpaque(false);
                        XTree.this.getRootPane().setGlassPane(c);
                        c.setVisible(true);
                    } else {
                        XTree.this.getRootPane().repaint();
                    }
                } else {
                    resetGlassPane();
                }
            }

        };
    }

    /**
     * Same setup, over the tree JTree builds from the vector's elements.
     */
    public XTree(Vector value) {
        super(value);
        installIncrementalSearch();
        expandAllAction = new AbstractAction(I18N.getMessage(XTree.class, "EXPAND_ALL_ACTION")) {
            public void actionPerformed(ActionEvent e) {
                if (!isEnabled())
                    return;

                expandAll(getSelectionRows()[0], true, 1000);
            }

            public boolean isEnabled() {
                return getSelectionCount() == 1;
            }
        };
        // paints the hovered cell on the glass pane when the row is clipped by the viewport
        adapter = new MouseInputAdapter() {

            Component oldGlassPane;
            TreePath path;
            int row;
            Rectangle bounds;
            JComponent c;

            {
                addMouseListener(this);
                addMouseMotionListener(this);

                c = new JComponent() {
                    public void paint(Graphics graphics) {
                        boolean isSelected = isRowSelected(row);
                        Component ren = getCellRenderer().getTreeCellRendererComponent(XTree.this, path.getLastPathComponent(), isRowSelected(row), isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, isSelected);

                        c.setFont(XTree.this.getFont());

                        Rectangle fbounds = javax.swing.SwingUtilities.convertRectangle(XTree.this, bounds, this);

                        SwingUtilities.paintComponent(graphics, ren, this, fbounds);

                        if (isSelected) return;

                        graphics.setColor(Color.blue);
                        Graphics2D g2d = (Graphics2D) graphics;
                        g2d.draw(fbounds);
                    }
                };
            }

            public void mouseExited(MouseEvent e) {
                resetGlassPane();
            }

            private void resetGlassPane() {
                if (oldGlassPane != null) {
                    c.setVisible(false);
                    XTree.this.getRootPane().setGlassPane(oldGlassPane);
                    oldGlassPane = null;
                }
            }

            public void mouseMoved(MouseEvent e) {
                path = getPathForLocation(e.getX(), e.getY());

                if (path == null) {
                    resetGlassPane();
                    return;
                }

                row = XTree.this.getRowForPath(path);

                bounds = XTree.this.getPathBounds(path);

                if (!XTree.this.getVisibleRect().contains(bounds)) {
                    if (oldGlassPane == null) {
                        oldGlassPane = XTree.this.getRootPane().getGlassPane();

                        c.setOpaque(false);
                        XTree.this.getRootPane().setGlassPane(c);
                        c.setVisible(true);
                    } else {
                        XTree.this.getRootPane().repaint();
                    }
                } else {
                    resetGlassPane();
                }
            }

        };
    }

    /**
     * Two search actions installed on the tree; the key listener drives only the first one for
     * type-ahead. Each tree gets its own instances.
     */
    FindAction[] findActions = new FindAction[]{new TreeFindAction(true), new TreeFindAction(false)};
    KeyListener findKeyListener = new IncrementalSearchKeyListener(findActions[0]);

    /**
     * Pairs with uninstallIncrementalSearch, which removes these same action and listener
     * instances, so the fields must not be replaced between the two calls.
     */
    public void installIncrementalSearch() {
        SwingUtil.installActions(this, findActions);
        addKeyListener(findKeyListener);
    }

    public void uninstallIncrementalSearch() {
        SwingUtil.uninstallActions(this, findActions);
        removeKeyListener(findKeyListener);
    }

    // re-registers the drag gesture recognizer so it is notified after the other mouse listeners
    protected void hackSingleSelectionDND() {
        try {
            // The recognizer class is looked up by name at run time rather than referenced
            // directly.
            Class dragGestureRec = Class.forName("javax.swing.plaf.basic.BasicDragGestureRecognizer");

            MouseListener ml = null;

            MouseListener[] mls = getMouseListeners();

            for (int i = 0; i < mls.length; i++) {
                // isAssignableFrom also matches subclasses; only the first match is moved.
                if (dragGestureRec.isAssignableFrom(mls[i].getClass())) {
                    ml = mls[i];
                    break;
                }
            }

            if (ml != null) {
                // Removing and re-adding puts it at the end of both listener lists. The cast
                // assumes the recognizer also listens for motion.
                removeMouseListener(ml);
                removeMouseMotionListener((MouseMotionListener) ml);

                addMouseListener(ml);
                addMouseMotionListener((MouseMotionListener) ml);
            }
        } catch (ClassNotFoundException cnfe) {
            // recognizer class unavailable; listeners stay as they are
        }
    }

    /**
     * A zero unit increment from JTree is replaced by 4 pixels, so a scroll step never stalls at
     * zero.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        int result = super.getScrollableUnitIncrement(visibleRect, orientation, direction);

        if (result == 0) result = 4;

        return result;
    }

    /**
     * Client-property key. When its value is a StringConvertor, node labels come from it instead
     * of from JTree's default text.
     */
    public static final String STRING_CONVERTOR = "StringConvertor";

    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Any other value, including none, falls back to JTree's conversion.
        Object sc = getClientProperty(STRING_CONVERTOR);

        if (sc instanceof StringConvertor) {
            return ((StringConvertor) sc).toString(value);
        }

        return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
    }

    /**
     * Client-property key for a StringConvertor that turns the hovered TreePath, not only the
     * node, into tooltip text.
     */
    public static final String TOOLTIP_CONVERTOR = "TooltipConvertor";

    public String getToolTipText(MouseEvent e) {
        if (e == null)
            return null;

        Object sc = getClientProperty(TOOLTIP_CONVERTOR);

        if (sc instanceof StringConvertor) {
            Point p = e.getPoint();
            TreePath tp = getPathForLocation(p.x, p.y);

            // With a convertor set, empty space under the mouse gives no tooltip instead of
            // JTree's default.
            if (tp == null) return null;

            return ((StringConvertor) sc).toString(tp);
        }

        return super.getToolTipText(e);
    }

    /**
     * Built in each constructor; its enabled state follows the selection count each time it is
     * queried.
     */
    public final Action expandAllAction;

    /**
     * Expands every row, with no cutoff and no recursion check.
     */
    public void expandAll() {
        expandAll(false, -1);
    }

    /**
     * getRowCount() is re-read on each pass, so rows revealed by expanding row i are visited later
     * in the same loop, which reaches every descendant. n is a cutoff on the row index: with n =
     * 2, rows 0, 1 and 2 are handled before returning, and -1 means no cutoff.
     */
    public void expandAll(boolean ignoreRecursive, int n) {
        for (int i = 0; i < getRowCount(); i++) {
            TreePath tp = getPathForRow(i);

            if (!(ignoreRecursive && hasRecursion(tp))) {
                expandPath(tp);
            }

            if ((n != -1) & ((i + 1) > n)) return;
        }
    }

    /**
     * After the collapse, r counts row plus every row below it. The rows below the subtree keep
     * that count as the subtree grows, so getRowCount() - r is the subtree's last row. Example: 10
     * rows, row = 3, r = 7; expanding row 3 adds two children, the bound becomes 12 - 7 = 5, and
     * rows 4 and 5 are visited next. n is compared with the absolute row index, not the number of
     * rows counted from row.
     */
    public void expandAll(int row, boolean ignoreRecursive, int n) {
        collapseRow(row);

        int r = getRowCount() - row;

        for (int i = row; i <= getRowCount() - r; i++) {
            TreePath tp = getPathForRow(i);

            if (!(ignoreRecursive && hasRecursion(tp))) {
                expandPath(tp);
            }

            if ((n != -1) & ((i + 1) > n)) return;
        }
    }

    /**
     * Compares by identity, so only the same node object reappearing among the ancestors counts;
     * equal but distinct nodes do not. Example: root/A/B/A with the same A object returns true.
     */
    protected boolean hasRecursion(TreePath tp) {
        Object last = tp.getLastPathComponent();

        tp = tp.getParentPath();

        while (tp != null) {
            if (tp.getLastPathComponent() == last) return true;
            tp = tp.getParentPath();
        }

        return false;
    }

    /**
     * Walks from the bottom up, so collapsing a row never shifts the index of a row still to be
     * visited.
     */
    public void collapseAll() {
        for (int i = getRowCount(); i >= 0; --i) {
            collapseRow(i);
        }
    }

    /**
     * Produces ascending indexes of the expanded rows, each followed by a comma, such as "0,2,5,";
     * an empty string means nothing is expanded. The indexes only line up with the same model and
     * layout they were taken from.
     */
    public String getTreeState() {
        StringBuffer state = new StringBuffer();

        int rc = getRowCount();

        for (int i = 0; i < rc; ++i) {
            if (isExpanded(i)) {
                state.append(i).append(',');
            }
        }

        return state.toString();
    }

    /**
     * Tokens must be ascending integers, as getTreeState writes them. The empty token after the
     * trailing comma is skipped, and a non-numeric token throws NumberFormatException. Example
     * "0,2,": row 0 is expanded and n becomes 1; then row 1 is collapsed, row 2 expanded, and n
     * becomes 3. Rows after the last token are left as they are.
     */
    public void restoreTreeState(String state) {
        int n = 0;
        StringTokenizer st = new StringTokenizer(state, ",");

        while (st.hasMoreTokens()) {
            int t = Integer.parseInt(st.nextToken());

            // Collapsing the unlisted rows above t keeps indexes aligned with the captured layout,
            // because an expanded row above t would push t further down.
            while (n < t) {
                collapseRow(n++);
            }

            expandRow(t);
            n = t + 1;
        }
    }

    /**
     * Converts using this tree's current model, so the result reflects the model at call time.
     */
    public IndexedTreePath toIndexedTreePath(TreePath tp) {
        return TreePathUtil.toIndexedTreePath(tp, getModel());
    }

    /**
     * Overrides JTree's type-ahead matching so that labels come from convertValueToText, and
     * therefore from any STRING_CONVERTOR. An empty tree always throws, since no startingRow is in
     * range.
     */
    public TreePath getNextMatch(String prefix, boolean ignoreCase, int startingRow, Position.Bias bias) {
        int max = getRowCount();

        if (prefix == null) {
            throw new IllegalArgumentException();
        }

        if (startingRow < 0 || startingRow >= max) {
            throw new IllegalArgumentException();
        }

        if (ignoreCase) {
            prefix = prefix.toUpperCase();
        }

        // Any bias other than null or Forward searches upward.
        int increment = ((bias != null) && (bias != Position.Bias.Forward)) ? -1 : 1;

        int row = startingRow;

        do {
            TreePath tp = getPathForRow(row);
            // The label is computed with leaf always true and hasFocus always false.
            String text = convertValueToText(tp.getLastPathComponent(), isRowSelected(row), isExpanded(row), true, row, false);

            if (ignoreCase) {
                text = text.toUpperCase();
            }

            if (text.startsWith(prefix)) {
                return tp;
            }

            // Adding max keeps the value non-negative before the modulo. With max = 5, going
            // backward from row 0 gives (0 - 1 + 5) % 5 = 4, wrapping to the last row. Once every
            // row has been tried once, the loop ends and null is returned.
            row = (row + increment + max) % max;
        } while (row != startingRow);

        return null;
    }

    /**
     * Holds the hover adapter created by the constructors; the adapter registers itself, so this
     * field only keeps a reference to it.
     */
    MouseInputAdapter adapter;

    /**
     * Width in pixels of the autoscroll zone inside each visible edge; used by both autoscroll and
     * getAutoscrollInsets.
     */
    private static final int AUTOSCROLL_MARGIN = 12;

    /**
     * Called during a drag while the cursor is inside the autoscroll insets. location is in tree
     * coordinates, and a point that is not on a row does nothing.
     */
    public void autoscroll(Point location) {
        int row = getRowForLocation(location.x, location.y);

        if (row < 0)
            return;

        Rectangle mybds = getBounds();

        // mybds.y is the tree's offset inside its parent, negative when scrolled down, so adding
        // it measures the cursor from the parent's top. Example: bounds.y = -200 and location.y =
        // 205 give 5 <= 12, so the row above is scrolled into view. Otherwise the row below is
        // scrolled into view, clamped to the last row.
        if (location.y + mybds.y <= AUTOSCROLL_MARGIN) {
            row = (row <= 0 ? 0 : row - 1);
        } else
            row = (row < getRowCount() - 1 ? row + 1 : row);

        scrollRowToVisible(row);
    }

    /**
     * Example with the parent at (0,0) sized 300x200 and the tree at (0,-200) sized 300x1000: top
     * = 0 + 200 + 12 = 212 and bottom = 800 - 0 - 200 + 12 = 612. The zones therefore end at y 212
     * and y 388, 12 pixels inside the visible band from 200 to 400; left and right come out as 12.
     * The tree must have a parent.
     */
    public Insets getAutoscrollInsets() {
        Rectangle outer = getBounds();
        Rectangle inner = getParent().getBounds();

        return new Insets(inner.y - outer.y + AUTOSCROLL_MARGIN,
            inner.x - outer.x + AUTOSCROLL_MARGIN,
            (outer.height - inner.height) - inner.y + outer.y + AUTOSCROLL_MARGIN,
            (outer.width - inner.width) - inner.x + outer.x + AUTOSCROLL_MARGIN);
    }

    /**
     * Each call adds another listener. Both press and release are checked because, depending on
     * the platform, the popup trigger arrives on one or the other.
     */
    public void enablePopupMenu() {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                TreePath tp = getPathForLocation(e.getX(), e.getY());

                if (tp == null) return;

                // Any press or release on a node selects it, even when it is not the popup
                // trigger, so the menu's actions see that node as selected.
                setSelectionPath(tp);

                if (!e.isPopupTrigger()) return;

                Action[] actions = getPopupActions(tp);

                // A null or empty array shows no menu.
                if (actions == null || actions.length == 0) return;

                JPopupMenu pm = new JPopupMenu();

                // A null entry becomes a separator at that position.
                for (int i = 0; i < actions.length; i++) {
                    if (actions[i] != null) {
                        pm.add(actions[i]);
                    } else {
                        pm.addSeparator();
                    }
                }

                pm.show(XTree.this, e.getX(), e.getY());
            }
        });
    }

    /**
     * Hook for subclasses; tp is the node under the cursor and is already selected. The default
     * offers only expandAllAction.
     */
    protected Action[] getPopupActions(TreePath tp) {
        return new Action[]{expandAllAction};
    }
}
