/*
 * Exposes a Navigator as a Swing TreeModel. Every query asks the navigator for a fresh children
 * visitor of the node and walks it, so nothing is cached and lookups take time linear in the
 * number of children. setNavigator replaces the root and the navigator together, then calls
 * refresh.
 */
package com.pelvibex.swing.tree;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.LookAheadVisitor;
import com.pelvibex.tree.visitor.Visitor;

public class NavigatorTreeModel extends AbstractTreeModel {
    private Navigator navigator;
    private Object root;

    public NavigatorTreeModel(Object root, Navigator navigator) {
        setNavigator(root, navigator);
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public void setNavigator(Object root, Navigator navigator) {
        this.root = root;
        this.navigator = navigator;
        refresh();
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        Visitor children = navigator.children(parent);
        // The loop calls next() index + 1 times, so current() is the child at that index. For
        // example, index 2 advances three times and lands on the third child.
        while (index-- >= 0)
            children.next();
        return children.current();
    }

    public int getChildCount(Object parent) {
        Visitor children = navigator.children(parent);
        // A look-ahead visitor that reports a size other than -1 answers directly. Otherwise the
        // children are counted by walking to the end.
        if (children instanceof LookAheadVisitor) {
            int size = ((LookAheadVisitor) children).size();
            if (size != -1) return size;
        }
        int count = 0;
        while (children.next() != null)
            count++;
        return count;
    }

    /**
     * Matching uses identity, not equals. An absent child yields the child count rather than -1.
     */
    public int getIndexOfChild(Object parent, Object child) {
        Visitor children = navigator.children(parent);
        int index = 0;
        Object current;
        while ((current = children.next()) != null) {
            if (current == child)
                break;
            index++;
        }
        return index;
    }

    public boolean isLeaf(Object o) {
        // A node is a leaf when the first next() on its children returns null.
        return navigator.children(o).next() == null;
    }
}
