/*
 * Stand-in for com.jidesoft.combobox.PopupPanel of the commercial JIDE Grids, which no
 * registry serves: the panel a custom combo box pops up. It holds the object chosen in it
 * and fires the property "selectedObject" when that changes.
 */
package com.jidesoft.combobox;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class PopupPanel extends JPanel {
    public static final String SELECTED_OBJECT_PROPERTY = "selectedObject";

    private Object selectedObject;

    public PopupPanel(LayoutManager layout) {
        super(layout);
    }

    public void setSelectedObject(Object selectedObject) {
        Object old = this.selectedObject;
        this.selectedObject = selectedObject;
        firePropertyChange(SELECTED_OBJECT_PROPERTY, old, selectedObject);
    }
}
