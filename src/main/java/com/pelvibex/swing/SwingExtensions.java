package com.pelvibex.swing;

import com.pelvibex.swing.text.TextComponentContextMenuListener;
import com.pelvibex.swing.text.TextSelectionHandler;

import java.awt.AWTEvent;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;

/**
 * Installs the application wide behaviour of text components: the cut/copy/paste context menu
 * and selecting the text of a text field when it gains the focus.
 */
public class SwingExtensions {
    private static boolean installed = false;

    public static synchronized void install() {
        // Synchronized and flagged so that repeated calls never register the listeners a second
        // time.
        if (installed)
            return;
        installed = true;
        // A single toolkit listener sees mouse events of every component in the application, so
        // text components need no setup of their own.
        Toolkit.getDefaultToolkit().addAWTEventListener(new TextComponentContextMenuListener(), AWTEvent.MOUSE_EVENT_MASK);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", new TextSelectionHandler());
    }
}
