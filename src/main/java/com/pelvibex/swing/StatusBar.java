package com.pelvibex.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A status bar: a row of zones, each holding a component.
 */
public class StatusBar extends JPanel {
    /**
     * The map size is the next column number, so each id must be new.
     */
    private Map zones = new HashMap();

    public StatusBar() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    /**
     * Adds a zone at the end of the bar.
     *
     * @param id          the name of the zone
     * @param comp        its component
     * @param constraints null for the component's preferred width, "*" to take the width left over
     */
    public void addZone(String id, Component comp, String constraints) {
        boolean fill = "*".equals(constraints);
        // Fixed width zones after the first get a one pixel separator on their left in a darker
        // shade of the bar's background, plus 4 pixels of padding on each side. A "*" zone gets
        // neither.
        if (!fill && comp instanceof JComponent && zones.size() > 0)
            ((JComponent) comp).setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 1, 0, 0, getBackground().darker()),
                    BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        // Zones run left to right in adding order; only "*" zones take weightx 1 and share the
        // spare width.
        add(comp, new GridBagConstraints(zones.size(), 0, 1, 1, fill ? 1 : 0, 0, GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        zones.put(id, comp);
    }
}
