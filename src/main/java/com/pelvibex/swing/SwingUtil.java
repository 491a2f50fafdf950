package com.pelvibex.swing;

import com.pelvibex.swing.dlg.DisposeAction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Static helpers shared by the swing controls: icons, keyboard actions, dialogs and text.
 */
public class SwingUtil {
    public static final Font CODE_FONT = new Font("Monospaced", Font.PLAIN, 12);

    /**
     * RenderingHints is a Map, so this can be passed to Graphics2D.setRenderingHints or
     * addRenderingHints.
     */
    public static final Map ANTIALIASING = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    /**
     * Returns the icon <code>&lt;simple class name&gt;.gif</code> beside the class, or null.
     */
    public static ImageIcon getImageIcon(Class clazz) {
        String name = clazz.getName();
        // Strips the package: com.pelvibex.swing.JPager gives JPager, so the icon is JPager.gif. A
        // nested class keeps its Outer$Inner name.
        return getImageIcon(clazz, name.substring(name.lastIndexOf('.') + 1));
    }

    /**
     * Returns the icon resource <code>name</code> (<code>.gif</code> when it has no extension)
     * relative to the class, or null when there is none.
     */
    public static ImageIcon getImageIcon(Class clazz, String name) {
        // Any dot counts as an extension, so "a.b" is looked up as is. A name without a leading
        // "/" is resolved in the class's package.
        URL url = clazz.getResource(name.indexOf('.') == -1 ? name + ".gif" : name);
        return url == null ? null : new ImageIcon(url);
    }

    public static void installActions(JComponent comp, Action[] actions) {
        installActions(comp, actions, JComponent.WHEN_FOCUSED);
    }

    /**
     * Binds each action to its accelerator key in the given input map of the component.
     */
    public static void installActions(JComponent comp, Action[] actions, int condition) {
        for (int i = 0; i < actions.length; i++) {
            KeyStroke stroke = (KeyStroke) actions[i].getValue(Action.ACCELERATOR_KEY);
            // Actions without an accelerator are skipped entirely and are not put in the action
            // map either.
            if (stroke == null)
                continue;
            comp.getInputMap(condition).put(stroke, actions[i]);
            // The Action instance itself is the action map key, which is what uninstallActions
            // removes.
            comp.getActionMap().put(actions[i], actions[i]);
        }
    }

    public static void uninstallActions(JComponent comp, Action[] actions) {
        int[] conditions = {JComponent.WHEN_FOCUSED, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, JComponent.WHEN_IN_FOCUSED_WINDOW};
        for (int i = 0; i < actions.length; i++) {
            KeyStroke stroke = (KeyStroke) actions[i].getValue(Action.ACCELERATOR_KEY);
            // Only bindings that still lead to this action are removed, so a key rebound to
            // another action keeps its binding.
            for (int j = 0; stroke != null && j < conditions.length; j++) {
                if (comp.getInputMap(conditions[j]).get(stroke) == actions[i])
                    comp.getInputMap(conditions[j]).remove(stroke);
            }
            // Runs even when the action has no accelerator.
            comp.getActionMap().remove(actions[i]);
        }
    }

    /**
     * Creates (does not show) a dialog owned by the window of <code>parent</code> holding <code>content</code>.
     *
     * @param size          the size, or null to pack
     * @param closeOnEscape whether escape disposes the dialog
     */
    public static JDialog createDialog(Component parent, String title, boolean modal, Dimension size,
                                       JComponent content, boolean closeOnEscape) {
        // A null parent gives an ownerless dialog, and a Window parent is the owner itself. A
        // component outside any window also gives a null owner.
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        dialog.setContentPane(content);
        if (closeOnEscape)
            installActions(dialog.getRootPane(), new Action[]{new DisposeAction(false)}, JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (size == null)
            dialog.pack();
        else
            dialog.setSize(size);
        // With a null owner the dialog is centred on the screen.
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }

    public static boolean hasModalDialog() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Only modal dialogs that are showing count; hidden ones are ignored.
            if (windows[i] instanceof Dialog && windows[i].isShowing() && ((Dialog) windows[i]).isModal())
                return true;
        }
        return false;
    }

    /**
     * Returns the accelerator of the action as text, such as <code>Ctrl+G</code>; "" when it has none.
     */
    public static String getAcceleratorText(Action action) {
        KeyStroke stroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        if (stroke == null)
            return "";
        // A keystroke made from a character has key code VK_UNDEFINED, so the character itself is
        // shown.
        String key = stroke.getKeyCode() == KeyEvent.VK_UNDEFINED
                ? String.valueOf(stroke.getKeyChar()) : KeyEvent.getKeyText(stroke.getKeyCode());
        // Modifier names come from the AWT resources and are joined with "+", so Ctrl and Shift
        // with F gives "Ctrl+Shift+F".
        String modifiers = InputEvent.getModifiersExText(stroke.getModifiers());
        return modifiers.length() == 0 ? key : modifiers + "+" + key;
    }

    /**
     * Replaces the text of the component, keeping the caret where it was as far as the new text allows.
     */
    public static void setText(JTextComponent comp, String text) {
        int caret = comp.getCaretPosition();
        comp.setText(text);
        // Clamped because setCaretPosition rejects positions past the end: caret 10 with a new
        // text of 4 characters ends at 4.
        comp.setCaretPosition(Math.min(caret, comp.getDocument().getLength()));
    }

    /**
     * Selects all text of the component once the pending events (such as the click that focused it) are done.
     */
    public static void selectAll(final JTextComponent comp) {
        // Deferred so that the pending mouse event, which places the caret, does not undo the
        // selection.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                comp.selectAll();
            }
        });
    }
}
