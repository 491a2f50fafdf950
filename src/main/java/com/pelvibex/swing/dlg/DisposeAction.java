/*
 * Action bound to Escape that disposes the window containing the event's source component,
 * optionally after a yes/no confirmation.
 */
package com.pelvibex.swing.dlg;

import com.pelvibex.util.I18N;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class DisposeAction extends AbstractAction {
    private boolean confirm;

    public DisposeAction(boolean confirm) {
        super(I18N.getMessage(DisposeAction.class, "DISPOSE_WINDOW"));
        this.confirm = confirm;

        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    public void actionPerformed(ActionEvent e) {
        // The source must be a Component: a Window source is disposed directly, and any other
        // component is resolved to its window ancestor.
        Component comp = (Component) e.getSource();

        Window window = (comp instanceof Window) ? (Window) comp : SwingUtilities.getWindowAncestor(comp);

        // Any answer other than Yes, including closing the prompt, cancels the dispose.
        if (confirm && JOptionPane.showConfirmDialog(window, I18N.getMessage(DisposeAction.class, "CONFIRM_DLG_CLOSE"), null, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        window.dispose();

    }

}
