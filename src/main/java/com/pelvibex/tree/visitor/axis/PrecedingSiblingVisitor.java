/*
 * Returns the siblings that come before the given path, in the parent's child order. It walks the
 * parent's children from the start and stops at the path itself. For a root path, baseVisitor
 * stays null and every call returns null.
 */
package com.pelvibex.tree.visitor.axis;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.Visitor;

import javax.swing.tree.TreePath;

public class PrecedingSiblingVisitor implements Visitor {

    protected Navigator navigator;

    protected TreePath path;

    protected Visitor baseVisitor;
    private Object next;
    private Object current;

    public PrecedingSiblingVisitor(Navigator navigator, TreePath path) {
        this.navigator = navigator;
        this.path = path;

        if (path.getParentPath() != null) {
            baseVisitor = createChildVisitor(path.getParentPath());
        }
    }

    protected Visitor createChildVisitor(Object node) {
        return navigator.children(node);
    }

    public Object next() {
        if (baseVisitor == null) return null;

        Object current = baseVisitor.current();
        // Once the path itself has been reached, every later call returns null without advancing
        // further.
        if (current != null && current.equals(path)) return null;

        Object next=baseVisitor.next();
        // The path itself is never returned; it ends the iteration. For children x, y, path, z,
        // the calls give x, y, then null.
        return (next == null || next.equals(path)) ? null : next;
    }

    public Object current() {
        if (baseVisitor == null) return null;

        Object current = baseVisitor.current();
        return (current == null || current.equals(path)) ? null : current;
    }

    public Visitor getAnother() {
        return new PrecedingSiblingVisitor(navigator, path);
    }

    public Object clone() {
        return getAnother();
    }
}
