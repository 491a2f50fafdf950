/*
 * Implements FindAction.changed for a JComboBox by scanning the items circularly and selecting the
 * first whose toString passes matches.
 */
package com.pelvibex.swing.search;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.Position;

/**
 * Finds the next item of a combo box whose text starts with the search text, and selects it.
 */
public class ComboFindAction extends FindAction {

    public ComboFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    protected boolean changed(JComponent comp, String text, Position.Bias bias) {
        JComboBox combo = (JComboBox) comp;
        int size = combo.getItemCount();
        if (size == 0)
            return false;
        // With no selection, index -1, the scan starts at item 0.
        int start = Math.max(0, combo.getSelectedIndex());
        // size-1 steps back one place modulo size without a negative remainder: size 5, start 0
        // goes to 4.
        int increment = bias == Position.Bias.Backward ? size - 1 : 1;
        // A null bias tests the current item first; a direction starts past it and stops on
        // reaching it again.
        int index = bias == null ? start : (start + increment) % size;
        do {
            Object item = combo.getItemAt(index);
            if (item != null && matches(item.toString(), text)) {
                combo.setSelectedIndex(index);
                return true;
            }
            index = (index + increment) % size;
        } while (index != start);
        return false;
    }
}
