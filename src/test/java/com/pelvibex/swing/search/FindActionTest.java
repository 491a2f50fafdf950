/*
 * Checks find actions on a tree and on a text area. A true flag ignores case and a false flag
 * fails where only case differs. A null bias searches from the start or selection, Forward moves
 * to the next match and wraps past the end, and Backward moves to the previous match.
 */
package com.pelvibex.swing.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvibex.swing.tree.XTree;

import javax.swing.JTextArea;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class FindActionTest {

    @Test
    public void findInATreeSelectsTheMatchingNode() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("fruit");
        String[] names = {"Apple", "banana", "Blueberry", "cherry"};
        for (int i = 0; i < names.length; i++)
            root.add(new DefaultMutableTreeNode(names[i]));
        XTree tree = new XTree(root);

        // Ignoring case, with nothing selected, the first match for b is banana, row 2 below the
        // root.
        assertTrue(new TreeFindAction(true).changed(tree, "b", null));
        assertEquals("banana", tree.getSelectionPath().getLastPathComponent().toString());
        assertTrue(new TreeFindAction(true).changed(tree, "b", Position.Bias.Forward));
        assertEquals("Blueberry", tree.getSelectionPath().getLastPathComponent().toString());
        // Case-sensitive, forward from Blueberry: cherry has no b, so the search wraps to banana.
        assertTrue(new TreeFindAction(false).changed(tree, "b", Position.Bias.Forward));
        assertEquals("banana", tree.getSelectionPath().getLastPathComponent().toString());
        assertFalse(new TreeFindAction(false).changed(tree, "APPLE", null));
        // Backward from banana, ignoring case, reaches Apple at row 1, the root being row 0.
        assertTrue(new TreeFindAction(true).changed(tree, "APPLE", Position.Bias.Backward));
        assertEquals(1, tree.getLeadSelectionRow());
    }

    @Test
    public void findInTextSelectsTheNextOccurrenceAndWraps() {
        JTextArea area = new JTextArea("one Two three two");
        FindAction find = new TextComponentFindAction(true);
        assertTrue(find.changed(area, "two", null));
        // Ignoring case, the first match is "Two" at offset 4.
        assertEquals(4, area.getSelectionStart());
        assertTrue(find.changed(area, "two", Position.Bias.Forward));
        assertEquals(14, area.getSelectionStart());
        // No match follows offset 14, so the search wraps back to "Two".
        assertTrue(find.changed(area, "two", Position.Bias.Forward));
        assertEquals("Two", area.getSelectedText());
        // Case-sensitive, "TWO" occurs nowhere.
        assertFalse(new TextComponentFindAction(false).changed(area, "TWO", null));
    }
}
