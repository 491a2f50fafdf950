package com.pelvibex.swing;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * Tracks the last activated window, so that dialogs opened from anywhere find their owner.
 */
public class ActiveWindowTracker {
    private static Window lastActive = null;

    static {
        // Registered once, when the class loads; it receives the window events of every window of
        // the application.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
                    lastActive = ((WindowEvent) e).getWindow();
            }
        }, AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Returns the focused frame or dialog, else the last activated one that is still displayable,
     * else the shared root frame of <code>JOptionPane</code>.
     */
    public static Window findActiveWindow() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        // Disposed windows are passed over, as they can no longer own a dialog.
        if (window == null && lastActive != null && lastActive.isDisplayable())
            window = lastActive;
        // Climbs to the owning frame or dialog, so a plain Window such as a popup never becomes
        // the owner.
        while (window != null && !(window instanceof Frame || window instanceof Dialog))
            window = window.getOwner();
        // Never returns null.
        return window != null ? window : JOptionPane.getRootFrame();
    }
}
