/*
 * Walks the ancestors of a tree path from the root downward, and ends with the node itself only
 * when self is set. Each result is a TreePath whose last component passes the filter. countLeft is
 * the number of parent steps between the current result and the original path, and next() lowers
 * it by one per step until nothing is left.
 */
package com.pelvibex.tree.visitor.axis;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.visitor.Visitor;

import javax.swing.tree.TreePath;

public class AncestorVisitor implements Visitor {

    private TreePath path;
    private Filter filter;
    private boolean self;

    int countLeft=0;

    public AncestorVisitor(TreePath path,Filter filter,boolean self) {
        this.path=path;
        this.filter=filter;
        this.self=self;
        countLeft=path.getPathCount();
    }

    public Object advance() {
        countLeft--;
        return current();
    }

    public Object next() {
        TreePath p;
        do {
            p=(TreePath)advance();
        } while(p!=null && !filter.accept(p.getLastPathComponent()) );

        return p;
    }

    public Object current() {
        if(countLeft<0) return null;

        // start from the original node and move up
        TreePath path=this.path;
        // For a path root/a/b (count 3), countLeft goes 2, 1, 0 and gives root, root/a, root/a/b.
        // Before the first next() it is 3, which climbs past the root to null.
        for(int i=countLeft; i>0 ;i--) {
            path=path.getParentPath();
        }

        // the original node itself is only returned when self is set
        if(self) return path;

        // Without self, reaching the original path gives null, which stops next()'s filter loop.
        return (this.path==path)? null : path;
    }

    public Visitor getAnother() {
        return new AncestorVisitor(path,filter,self);
    }

    public Object clone() {
        return getAnother();
    }
}
