package com.pelvibex.swing.tree;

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

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * <code>TreeQueryPanel</code> is the panel which is used to draw connections
 * from mapped nodes of inTree to an icon painted at the right edge of the panel.
 * Nodes hidden by collapsed parents are connected through their nearest
 * visible ancestor with a different stroke.
 */
public abstract class TreeQueryPanel extends JPanel implements TreeExpansionListener, AdjustmentListener {
	
	protected JTree inTree;

	protected Icon icon;

	public TreeQueryPanel(JTree inTree, Icon icon) {
		this.inTree = inTree;
		this.icon = icon;

		setBackground(inTree.getBackground());
	}

    /**
     * Curves follow scrolling only when inTree sits inside a JScrollPane. Otherwise only expansion
     * and collapse trigger a repaint.
     */
    protected void addListeners() {
		inTree.addTreeExpansionListener(this);

		JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, inTree);

		if (scroll != null)
			scroll.getVerticalScrollBar().addAdjustmentListener(this);
	}

    protected void removeListeners() {
		inTree.removeTreeExpansionListener(this);

		JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, inTree);

		if (scroll != null)
			scroll.getVerticalScrollBar().removeAdjustmentListener(this);
	}

    /**
     * Listeners exist only while the panel is displayable, so a removed panel holds no references
     * from inTree.
     */
    public void addNotify() {
		super.addNotify();
		addListeners();
	}

    public void removeNotify() {
		super.removeNotify();
		removeListeners();
	}

	/**
	 * Returns the nearest visible ancestor of path (or path itself).
	 */
	protected TreePath getVisiblePath(JTree tree, TreePath path) {
		// Terminates only if some ancestor of path is visible.
		while (!tree.isVisible(path))
			path = path.getParentPath();
		return path;
	}

    public void paintChildren(Graphics g) {
		// Curves are painted after the children, so they lie on top of them.
		super.paintChildren(g);

		g.setColor(Color.lightGray);

		paintMappings((Graphics2D) g);
	}

	/**
	 * Gets the visitor over the tree paths of mapped nodes in {@link #inTree inTree}.
	 */
	protected abstract Visitor getSourceMappings();

	/**
	 * Paints a curve for each mapped path (or its top most visible parent)
	 * and, if any was painted, the icon.
	 */
	private void paintMappings(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Visitor inMappings = getSourceMappings();

		TreePath path;

		boolean painted = false;
		// The visitor signals its end by returning null. A fresh visitor is fetched on every
		// paint.
		while ((path = (TreePath) inMappings.next()) != null) {
			boolean normal = true;

			while (!inTree.isVisible(path)) {
				path = path.getParentPath();
				// A mapped node hidden by a collapsed parent is drawn to that ancestor with the
				// hidden stroke.
				normal = false;
			}

			drawMap(g, path, normal);
			painted = true;
		}

		if (painted) {
			// The icon's top is at height/2 - iconHeight. For height 100 and a 16 px icon that is
			// 34, while the curves end at 42, the icon's vertical middle.
			icon.paintIcon(this, g, getSize().width - icon.getIconWidth(), getSize().height / 2 - icon.getIconHeight());
		}
	}

    private void drawMap(Graphics2D g, TreePath path, boolean normal) {
		Rectangle bounds = inTree.getPathBounds(path);

		// A path with no row bounds is skipped.
		if (bounds == null)
			return;

		// Converts into panel coordinates, so the tree's scroll offset is already applied.
		Point point = SwingUtilities.convertPoint(inTree, bounds.getLocation(), this);

		int xOut = 0;
		int yOut = point.y + bounds.height / 2;

		int x1 = getSize().width - icon.getIconWidth();
		int y1 = (getSize().height - icon.getIconHeight()) / 2;

		// Both control points sit at the horizontal midpoint, which gives an S-curve. For a panel
		// 200 wide with a 16 px icon, x1 = 184 and x2 = x3 = 92.
		int x2 = xOut + (x1 - xOut) / 2;
		int y2 = yOut;

		int x3 = x2;
		int y3 = y1;

		g.setStroke(normal ? LineHighlighter.NORMAL_LINE_STROKE : LineHighlighter.HIDDEN_LINE_STROKE);

		g.draw(new CubicCurve2D.Float(xOut, yOut, x2, y2, x3, y3, x1, y1));
	}

	public void treeExpanded(TreeExpansionEvent e) {
		repaint();
	}

    public void treeCollapsed(TreeExpansionEvent e) {
		repaint();
	}

	// ========= AdjustmentListener =================
	public void adjustmentValueChanged(AdjustmentEvent e) {
		repaint();
	}
}
