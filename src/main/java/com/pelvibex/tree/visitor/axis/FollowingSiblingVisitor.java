/*
 * Returns the siblings that come after the given path, in the parent's child order. The
 * constructor consumes the parent's children up to and including the path, so next() only has to
 * forward the rest. A root path has no parent, so baseVisitor stays null and nothing is returned.
 */
package com.pelvibex.tree.visitor.axis;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.Visitor;

import javax.swing.tree.TreePath;

public class FollowingSiblingVisitor implements Visitor {

    protected Navigator navigator;

    protected TreePath path;

    protected Visitor baseVisitor;

    public FollowingSiblingVisitor(Navigator navigator, TreePath path) {
        this.navigator = navigator;
        this.path = path;

        if (path.getParentPath() == null) return;

        baseVisitor = createChildVisitor(path.getParentPath());

        Object child;
        // If the path is never matched, this loop drains every child, and next() then gets
        // whatever the exhausted visitor returns.
        while ((child=baseVisitor.next()) != null) {
            if (child.equals(path)) return;
        }
    }

    public Visitor createChildVisitor(Object node) {
        return navigator.children(node);
    }

    public Object next() {
        return (baseVisitor == null) ? null : baseVisitor.next();
    }

    public Object current() {
        return (baseVisitor == null) ? null : baseVisitor.current();
    }

    public Visitor getAnother() {
        return new FollowingSiblingVisitor(navigator, path);
    }

    public Object clone() {
        return getAnother();
    }
}
