package com.pelvibex.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingUtilTest {

    static class CountingAction extends AbstractAction {
        int count;
        Object source;

        CountingAction(KeyStroke key) {
            putValue(ACCELERATOR_KEY, key);
        }

        public void actionPerformed(ActionEvent e) {
            count++;
            source = e.getSource();
        }
    }

    private static void press(JTextField field, int modifiers, int keyCode) {
        SwingUtilities.processKeyBindings(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void installedActionsFireOnTheirAccelerator() {
        JTextField field = new JTextField();
        CountingAction gotoAction = new CountingAction(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
        CountingAction noKey = new CountingAction(null);
        SwingUtil.installActions(field, new Action[]{gotoAction, noKey});
        assertEquals("Ctrl+G", SwingUtil.getAcceleratorText(gotoAction));

        press(field, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_G);
        press(field, 0, KeyEvent.VK_G);
        assertEquals(1, gotoAction.count);
        assertSame(field, gotoAction.source);

        SwingUtil.uninstallActions(field, new Action[]{gotoAction, noKey});
        press(field, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_G);
        assertEquals(1, gotoAction.count);
    }
}
