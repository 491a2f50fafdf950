/*
 * Watches mouse events dispatched across the application and, on a popup trigger over a text
 * component, shows a menu of cut, copy, paste, delete and select-all actions bound to that
 * component. The listener only filters events; building and showing the menu is queued to
 * ContextMenuHandler, so it runs after the current event finishes dispatching.
 */
package com.pelvibex.swing.text;

import com.pelvibex.swing.text.actions.CopyAction;
import com.pelvibex.swing.text.actions.CutAction;
import com.pelvibex.swing.text.actions.DeleteAction;
import com.pelvibex.swing.text.actions.PasteAction;
import com.pelvibex.swing.text.actions.SelectAllAction;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class TextComponentContextMenuListener implements AWTEventListener {

    public void eventDispatched(AWTEvent e) {
        if (!(e instanceof MouseEvent))
            return;

        MouseEvent me = (MouseEvent) e;
        if (!me.isPopupTrigger())
            return;

        Component comp = me.getComponent();
        // The event's component may be a container, so the deepest child under the pointer is the
        // one checked and targeted.
        comp = SwingUtilities.getDeepestComponentAt(comp, me.getX(), me.getY());
        if (!(comp instanceof JTextComponent))
            return;

        //show the menu later on the event dispatch thread
        SwingUtilities.invokeLater(new ContextMenuHandler(me, ((JTextComponent) comp)));
    }

    /**
     * Holds the triggering event and the target text component until the queued run.
     */
    class ContextMenuHandler implements Runnable {
        MouseEvent me;
        JTextComponent comp;

        public ContextMenuHandler(MouseEvent me, JTextComponent comp) {
            this.me = me;
            this.comp = comp;
        }

        public void run() {
            MenuElement path[] = MenuSelectionManager.defaultManager().getSelectedPath();
            // A non-empty selected path means a menu is already open, so no second menu is shown.
            if (path.length > 0)
                return;

            // Focus moves first so the actions act on this component.
            comp.requestFocusInWindow();

            JPopupMenu menu = new JPopupMenu();
            menu.add(new CutAction(comp));
            menu.add(new CopyAction(comp));
            menu.add(new PasteAction(comp));
            menu.add(new DeleteAction(comp));

            menu.addSeparator();
            menu.add(new SelectAllAction(comp));

            // Mouse coordinates are relative to the event's source, so they are converted into the
            // text component's space.
            Point p = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), comp);
            menu.show(comp, p.x, p.y);
        }
    }
}
