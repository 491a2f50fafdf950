package com.pelvibex.swing.search;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * Starts the find action when a printable character is typed into the component, with that character as the text.
 */
public class IncrementalSearchKeyListener extends KeyAdapter {
    private FindAction findAction;

    public IncrementalSearchKeyListener(FindAction findAction) {
        this.findAction = findAction;
    }

    public void keyTyped(KeyEvent e) {
        char ch = e.getKeyChar();
        if (e.isConsumed() || e.isControlDown() || e.isAltDown() || e.isMetaDown()
                || ch == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(ch) || Character.isWhitespace(ch))
            return;
        if (!(e.getSource() instanceof JComponent))
            return;
        e.consume();
        findAction.showSearchField((JComponent) e.getSource(), String.valueOf(ch));
    }
}
