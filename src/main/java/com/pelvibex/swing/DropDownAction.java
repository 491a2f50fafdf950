package com.pelvibex.swing;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * An action that also offers a menu of choices, shown from the arrow beside its toolbar button.
 *
 * @see DropDownButton
 */
public abstract class DropDownAction extends AbstractAction {

    /**
     * Sets no name or icon; subclasses add them with putValue.
     */
    public DropDownAction() {
        super();
    }

    /**
     * Returns the menu to show from the arrow; called each time the arrow is pressed.
     */
    public abstract JPopupMenu getPopupMenu();
}
