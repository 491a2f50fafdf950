package com.pelvibex.swing.dlg;

import java.awt.AlphaComposite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A translucent panel shown on the glass pane of a window, below the component it belongs to.
 */
public class GlassBox extends JPanel {
    private float alpha;

    public GlassBox(float alpha) {
        this.alpha = alpha;
        // Not opaque, so Swing also paints what lies beneath the box.
        setOpaque(false);
    }

    public void paint(Graphics g) {
        // Paints on a copy so the composite does not affect the caller's Graphics; the copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        // The children are painted through the same composite, so the content is as translucent as
        // the fill.
        super.paint(g2);
        g2.dispose();
    }

    /**
     * Shows this box on the glass pane, at its preferred size, just below <code>parent</code>.
     *
     * @param x      horizontal offset from the aligned position
     * @param y      vertical offset from the bottom of the parent
     * @param alignX 0 aligns the left edges of box and parent, 1 their right edges
     */
    public void showOnGlassPane(Container glass, JComponent parent, int x, int y, int alignX) {
        // A null layout keeps the bounds set below; a layout manager on the glass pane would
        // reposition the box.
        glass.setLayout(null);
        Dimension size = getPreferredSize();
        // Example: parent 200 wide, box 80 wide, alignX 1 and x 0 gives 120, so the right edges
        // line up.
        Point p = SwingUtilities.convertPoint(parent, x + alignX * (parent.getWidth() - size.width),
                                              parent.getHeight() + y, glass);
        // Kept inside the glass pane horizontally, at 0 if the box is wider; the vertical position
        // is not clamped.
        p.x = Math.max(0, Math.min(p.x, glass.getWidth() - size.width));
        setBounds(p.x, p.y, size.width, size.height);
        glass.add(this);
        // The glass pane is hidden by default and has to be made visible for the box to show.
        glass.setVisible(true);
        glass.repaint();
    }
}
