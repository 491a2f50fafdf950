/*
 * Uses a DurationPopupPanel as the drop-down of a combo box in place of the item list. updateUI
 * installs a basic UI whose popup is a DurationPopup. Each time that popup is shown it builds a
 * new panel, seeds it with the current selection and listens to the panel's selectedObject
 * property. When that property changes, the new value becomes the model's selected item and the
 * popup hides. getDuration casts the selection back to Duration.
 */
package com.pelvibex.swing;

import com.pelvibex.xml.types.Duration;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box for an <code>xsd:duration</code>: its popup is a {@link DurationPopupPanel}
 * whose OK makes the duration entered there the selected item.
 */
public class DurationComboBox extends JComboBox {

    public DurationComboBox() {
        this(null);
    }

    public DurationComboBox(Duration duration) {
        super();
        // No items are ever added, so the selection is an object outside the list; a null duration
        // leaves nothing selected.
        getModel().setSelectedItem(duration);
    }

    public Duration getDuration() {
        return (Duration) getSelectedItem();
    }

    /**
     * JComboBox calls this on construction and on a look-and-feel change, so the custom popup is
     * put back after each theme switch.
     */
    public void updateUI() {
        setUI(new BasicComboBoxUI() {
            protected ComboPopup createPopup() {
                return new DurationPopup(comboBox);
            }
        });
    }

    private class DurationPopup extends BasicComboPopup implements PropertyChangeListener {

        DurationPopup(JComboBox comboBox) {
            super(comboBox);
        }

        /**
         * Answers true, where BasicComboPopup answers false.
         */
        public boolean isFocusTraversable() {
            return true;
        }

        /**
         * A new panel per showing means listeners never pile up on one panel; removeAll drops the
         * earlier panel and the list scroller that BasicComboPopup adds, and the popup opens under
         * the combo's left edge.
         */
        public void show() {
            DurationPopupPanel panel = new DurationPopupPanel(DurationComboBox.this);
            panel.setDuration(getDuration());
            panel.addPropertyChangeListener("selectedObject", this);
            removeAll();
            setLayout(new BorderLayout());
            add(panel);
            pack();
            show(comboBox, 0, comboBox.getHeight());
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // The event's new value is stored as it is, so the panel must fire a Duration or
            // getDuration's cast fails.
            comboBox.getModel().setSelectedItem(evt.getNewValue());
            hide();
        }
    }
}
