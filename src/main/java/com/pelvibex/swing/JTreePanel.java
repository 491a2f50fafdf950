/*
 * Stacks titled sections in a single GridBagLayout column. Each section is a BorderLayout panel
 * with a clickable label on top and its content below, and its expanded state is just the
 * visibility of that content. The sections list keeps them in insertion order. In exclusive mode,
 * expanding one section can then collapse the rest, and expandAll leaves only the first open. As a
 * Scrollable it scrolls 16 pixels per unit and one viewport per block, and it stretches to the
 * viewport only when that is wider than its preferred width.
 */
package com.pelvibex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.UIManager;

/**
 * A column of titled sections; clicking a title shows or hides its section.
 */
public class JTreePanel extends JPanel implements Scrollable {
    private boolean exclusive;
    /**
     * Holds Section objects in add order; it must stay in step with the child components, which
     * removeAll ensures.
     */
    private List sections = new ArrayList();

    /**
     * @param exclusive whether expanding one section collapses the others
     */
    public JTreePanel(boolean exclusive) {
        super(new GridBagLayout());
        this.exclusive = exclusive;
    }

    private class Section extends JPanel {
        JLabel title;
        Component content;

        Section(String text, Component content) {
            super(new BorderLayout());
            this.content = content;
            title = new JLabel(text);
            title.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            title.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    setExpanded(!isExpanded());
                }
            });
            add(title, BorderLayout.NORTH);
            add(content, BorderLayout.CENTER);
            // Sections start collapsed; the section is not yet in the list here, which is harmless
            // because collapsing skips the loop.
            setExpanded(false);
        }

        boolean isExpanded() {
            return content.isVisible();
        }

        void setExpanded(boolean expanded) {
            // Only expanding walks the list, and the nested calls collapse, so the recursion stops
            // after one level.
            if (expanded && exclusive) {
                for (int i = 0; i < sections.size(); i++) {
                    if (sections.get(i) != this)
                        ((Section) sections.get(i)).setExpanded(false);
                }
            }
            content.setVisible(expanded);
            title.setIcon(UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
            // Revalidates the whole panel, because a section changing height moves every section
            // below it and changes the preferred size seen by a scroll pane.
            JTreePanel.this.revalidate();
        }
    }

    /**
     * Adds a collapsed section with the title and component.
     */
    public Component add(String title, Component comp) {
        Section section = new Section(title, comp);
        sections.add(section);
        // gridy RELATIVE puts each section under the previous one, weightx 1 with HORIZONTAL fill
        // stretches it across the column, and the bottom inset leaves a 2 pixel gap.
        super.add(section, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                                                  GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                  new Insets(0, 0, 2, 0), 0, 0));
        // Returns the content, not the Section wrapping it.
        return comp;
    }

    public void expandAll(boolean expand) {
        // With exclusive set and three sections, expandAll(true) opens index 0 and closes 1 and 2;
        // expandAll(false) closes all.
        for (int i = 0; i < sections.size(); i++)
            ((Section) sections.get(i)).setExpanded(expand && (!exclusive || i == 0));
    }

    public void removeAll() {
        sections.clear();
        super.removeAll();
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    public boolean getScrollableTracksViewportWidth() {
        // When the parent is wider than the preferred width the panel fills it; otherwise it keeps
        // its preferred width and can scroll sideways.
        return getParent() != null && getParent().getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight() {
        // The height is never matched to the viewport, so tall content scrolls vertically.
        return false;
    }
}
