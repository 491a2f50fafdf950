package com.pelvibex.tree.visitor.axis;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;

import java.util.LinkedList;

import javax.swing.tree.TreePath;

/**
 * Each call to next()  returns an instance of TreePath which is a
 * descendant of the original node (or the node itself if self is set).
 * the iteration is formed using pre-order traversal
 */
public class DescendantVisitor implements Visitor {

    protected Navigator navigator;
    protected Object obj;
    protected boolean self;
    /**
     * Stack of child visitors, one per level of the path being walked. With self, the first level
     * is a ManytonVisitor over obj instead of a visitor over obj's children.
     */
    protected LinkedList stack=new LinkedList();
    protected TreePath current;

    public DescendantVisitor(Navigator navigator,Object obj,boolean self) {
        this.navigator=navigator;
        this.obj=obj;
        this.self=self;

        if(self) {
            stack.addLast(new ManytonVisitor(obj));
        } else {
            stack.addLast(createChildVisitor(obj));
        }
    }

    protected Visitor createChildVisitor(Object obj) {
        return navigator.children(obj);
    }

    /**
     * Exhausted visitors are popped until one yields a path. An empty stack ends the walk with
     * null.
     */
    public Object next() {
        Visitor top;
        while (true) {
           if(stack.size()==0) {
               return null;
           }
           top=(Visitor)stack.getLast();
           current=(TreePath)top.next();

           if(current!=null) {
               break;
           }
           stack.removeLast();
        }

        // A node with no parent is always expanded. Otherwise skip() decides, given the parent's
        // path.
        if(current.getParentPath()==null ||
           skip(current.getParentPath())==false) {
            // Children are pushed before this node is returned, so the next call goes down a level
            // first. This gives the pre-order.
            stack.addLast(createChildVisitor(current));
        }

        return current;
    }

    /**
     * to be overridden to skip traversing some branches of the tree.
     * only if this returns false, children of the current node will be
     * traversed.
     * by default no such branches exist.
     * @param parentPath path of the parent of the current node
     * @return true to skip the children of the current node
     */
    protected boolean skip(TreePath parentPath) {
        return false;
    }

    public Object current() {
        return current;
    }

    public Visitor getAnother() {
        return new DescendantVisitor(navigator,obj,self);
    }

    public Object clone() {
        return getAnother();
    }
}
