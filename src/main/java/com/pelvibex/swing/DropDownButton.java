/*
 * Pairs a DropDownAction with two toolbar buttons. The main button runs the action and follows its
 * state through JButton's own action binding. The arrow button asks the action for a fresh popup
 * menu on each press and shows it below the main button. A property listener keeps the arrow's
 * enabled state in step with the action.
 */
package com.pelvibex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.plaf.metal.MetalComboBoxIcon;

/**
 * A toolbar button for a {@link DropDownAction} with an arrow button beside it that pops up the action's menu.
 */
public class DropDownButton {
    private DropDownAction action;
    private JButton button;
    private JButton arrow;

    public DropDownButton(DropDownAction action) {
        this.action = action;

        button = new JButton(action);
        // The text is hidden only when the action has an icon, so an action without an icon still
        // shows its label.
        if (action.getValue(Action.SMALL_ICON) != null)
            button.setHideActionText(true);

        arrow = new JButton(new MetalComboBoxIcon());
        arrow.setToolTipText(button.getToolTipText());
        // Sets the arrow's starting state, because the listener below reacts only to later
        // changes.
        arrow.setEnabled(action.isEnabled());
        arrow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JPopupMenu menu = DropDownButton.this.action.getPopupMenu();
                // Offset (0, height) opens the menu directly under the left edge of the main
                // button rather than under the arrow.
                menu.show(button, 0, button.getHeight());
            }
        });
        action.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only changes to "enabled" are mirrored. The tooltip was copied once at
                // construction and does not follow later changes to the action.
                if ("enabled".equals(evt.getPropertyName()))
                    arrow.setEnabled(DropDownButton.this.action.isEnabled());
            }
        });
    }

    /**
     * Adds the button and its arrow to the toolbar and returns the button.
     */
    public JButton addToToolBar(JToolBar toolBar) {
        toolBar.add(button);
        toolBar.add(arrow);
        return button;
    }
}
