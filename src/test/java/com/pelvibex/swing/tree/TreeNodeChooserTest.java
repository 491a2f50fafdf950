/*
 * Drives TreeNodeChooser through a small subclass with root "types", groups "numbers" (int,
 * decimal) and "time" (date, dateTime, duration), running each test on the event thread and
 * skipping it when no display is available. The tests work only through the chooser's filter text
 * field: they set text, send arrow key presses via processKeyBindings, and post the field's action
 * as Enter. Then they read back the selected node, the selected tree row or the selected string.
 */
package com.pelvibex.swing.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jidesoft.tree.QuickTreeFilterField;
import com.pelvibex.tree.string.StringConvertor;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Assume;
import org.junit.Test;

public class TreeNodeChooserTest {

    /**
     * Sets allowText before calling init(); the typed-text test relies on free text being
     * accepted.
     */
    static class TypeChooser extends TreeNodeChooser {
        TypeChooser() {
            super((JFrame) null, "types");
            allowText = true;
            init();
        }

        protected JTree createTree() {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode("types");
            String[][] groups = {{"numbers", "int", "decimal"}, {"time", "date", "dateTime", "duration"}};
            for (int i = 0; i < groups.length; i++) {
                DefaultMutableTreeNode group = new DefaultMutableTreeNode(groups[i][0]);
                for (int j = 1; j < groups[i].length; j++)
                    group.add(new DefaultMutableTreeNode(groups[i][j]));
                root.add(group);
            }
            // Wraps the model in XTree so the chooser works on the same tree type it builds
            // itself.
            return new XTree(new DefaultTreeModel(root));
        }

        protected StringConvertor getStringConvertor() {
            return new StringConvertor() {
                public String toString(Object obj) {
                    // Labels are the nodes' user-object strings, so typing "dat" matches "date"
                    // and "dateTime" but not "duration".
                    return String.valueOf(obj);
                }
            };
        }
    }

    @Test
    public void chosenNodeIsTheLeafPickedAmongTheMatches() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TypeChooser chooser = new TypeChooser();
                // Assumes the content pane's first component is the filter field; the cast fails
                // if the layout changes.
                JTextField text = ((QuickTreeFilterField) chooser.getContentPane().getComponent(0)).getTextField();
                text.setText("dat");
                // Two Down presses sent from the text field are expected to move the tree
                // selection onto dateTime, the second of the two matching leaves.
                for (int i = 0; i < 2; i++)
                    SwingUtilities.processKeyBindings(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
                // postActionEvent fires the field's action, as Enter would.
                text.postActionEvent();
                assertEquals("dateTime", chooser.getSelectedNode().toString());
                chooser.dispose();
            }
        });
    }

    @Test
    public void upFromTheFirstRowWithNoLeafShownKeepsTheSelection() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TypeChooser chooser = new TypeChooser();
                JTextField text = ((QuickTreeFilterField) chooser.getContentPane().getComponent(0)).getTextField();
                // Collapsing row 0 (the root) leaves no leaf visible, so Up from row 0 has nowhere
                // to go and the selection must stay on row 0.
                chooser.tree.collapseRow(0);
                chooser.tree.setSelectionRow(0);
                SwingUtilities.processKeyBindings(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
                assertEquals(0, chooser.tree.getSelectionRows()[0]);
                chooser.dispose();
            }
        });
    }

    @Test
    public void enterChoosesTheTypedTextOnlyWhenOKIsEnabled() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TypeChooser chooser = new TypeChooser();
                JTextField text = ((QuickTreeFilterField) chooser.getContentPane().getComponent(0)).getTextField();
                text.setText("xyz");
                // Typing then clearing leaves the field empty, so Enter must choose nothing and
                // getSelectedString stays null.
                text.setText("");
                text.postActionEvent();
                assertNull(chooser.getSelectedString());
                // "xyz" matches no node, yet Enter returns it as the chosen string because typed
                // text is allowed.
                text.setText("xyz");
                text.postActionEvent();
                assertEquals("xyz", chooser.getSelectedString());
                chooser.dispose();
            }
        });
    }
}
