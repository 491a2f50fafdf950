package com.pelvibex.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small triangle pointing up (ascending) or down (descending), sized after a font size.
 */
public class ArrowIcon implements Icon {
    private boolean ascending;
    private int size;
    private int style;

    /**
     * @param style 0 for a filled triangle, else an outline
     */
    public ArrowIcon(boolean ascending, int size, int style) {
        this.ascending = ascending;
        this.size = Math.max(6, size * 2 / 3);
        this.style = style;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        int half = size / 2;
        int top = y + (size - half) / 2;
        int[] xs = {x, x + size - 1, x + half};
        int[] ys = ascending ? new int[]{top + half, top + half, top} : new int[]{top, top, top + half};
        g.setColor(c != null && !c.isEnabled() ? Color.GRAY : Color.DARK_GRAY);
        if (style == 0)
            g.fillPolygon(xs, ys, 3);
        else
            g.drawPolygon(xs, ys, 3);
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
