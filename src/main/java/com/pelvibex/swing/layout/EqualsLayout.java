/*
 * Lays out the visible children as equal cells in one row packed against the right inner edge.
 * getCellSize takes the widest and tallest preferred size among the visible children, and
 * getVisibleCount counts them. preferredLayoutSize and layoutContainer use the same width formula,
 * so a container at its preferred size starts the row at the left inset. Hidden children get no
 * cell and no new bounds.
 */
package com.pelvibex.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible children in a right aligned row, all of the size of the largest preferred size,
 * separated by <code>gap</code> pixels. Used for rows of dialog buttons.
 */
public class EqualsLayout implements LayoutManager {
    private int gap;

    public EqualsLayout(int gap) {
        this.gap = gap;
    }

    /**
     * Children are read from the parent on each call, so adding and removing need no bookkeeping.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private Dimension getCellSize(Container parent) {
        Dimension cell = new Dimension(0, 0);
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component comp = parent.getComponent(i);
            if (!comp.isVisible())
                continue;
            Dimension d = comp.getPreferredSize();
            cell.width = Math.max(cell.width, d.width);
            cell.height = Math.max(cell.height, d.height);
        }
        return cell;
    }

    private int getVisibleCount(Container parent) {
        int count = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            if (parent.getComponent(i).isVisible())
                count++;
        }
        return count;
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        Dimension cell = getCellSize(parent);
        int count = getVisibleCount(parent);
        // For example, visible children of 60x20, 80x24 and 70x22 with gap 5 and no insets give a
        // cell of 80x24 and a size of 3*80+2*5 = 250 by 24; max(0, count-1) keeps an empty row at
        // zero width.
        return new Dimension(insets.left + insets.right + count * cell.width + Math.max(0, count - 1) * gap,
                             insets.top + insets.bottom + cell.height);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        Dimension cell = getCellSize(parent);
        int count = getVisibleCount(parent);
        // With a parent width of 400 and no insets, x starts at 150 and the cells sit at 150, 235
        // and 320; a narrower parent pushes x negative and clips cells on the left.
        int x = parent.getWidth() - insets.right - count * cell.width - Math.max(0, count - 1) * gap;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component comp = parent.getComponent(i);
            if (!comp.isVisible())
                continue;
            // Each child is forced to the common cell size and top inset, whatever its own
            // preferred size.
            comp.setBounds(x, insets.top, cell.width, cell.height);
            x += cell.width + gap;
        }
    }
}
