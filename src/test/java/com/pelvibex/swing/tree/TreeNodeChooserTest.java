package com.pelvibex.swing.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jidesoft.tree.QuickTreeFilterField;
import com.pelvibex.tree.string.StringConvertor;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Assume;
import org.junit.Test;

public class TreeNodeChooserTest {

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
            return new XTree(new DefaultTreeModel(root));
        }

        protected StringConvertor getStringConvertor() {
            return new StringConvertor() {
                public String toString(Object obj) {
                    return String.valueOf(obj);
                }
            };
        }
    }

    @Test
    public void filterKeepsMatchesAndTheirAncestors() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TypeChooser chooser = new TypeChooser();
                QuickTreeFilterField field = (QuickTreeFilterField) chooser.getContentPane().getComponent(0);
                chooser.pack();
                assertFalse(chooser.okButton.isEnabled());

                field.getTextField().setText("dat");
                assertEquals(4, chooser.tree.getRowCount());
                assertEquals("[types, time, dateTime]", chooser.tree.getPathForRow(3).toString());
                assertTrue(chooser.okButton.isEnabled());

                field.getTextField().setText("int");
                assertEquals("[types, numbers, int]", chooser.tree.getPathForRow(2).toString());
                assertEquals(3, chooser.tree.getRowCount());

                field.getTextField().setText("");
                assertEquals(8, chooser.tree.getRowCount());
                chooser.dispose();
            }
        });
    }
}
