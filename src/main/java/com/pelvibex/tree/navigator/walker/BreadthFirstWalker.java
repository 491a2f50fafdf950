/*
 * Walks a tree level by level using a queue of look-ahead sibling visitors. next takes an item
 * from the front visitor, drops that visitor once it is exhausted, and appends the item's children
 * as a new visitor at the tail. A null queue entry is a breakpoint marker that makes hasNext false
 * until resume removes it. getAnother is left to subclasses, and clone delegates to it.
 */
package com.pelvibex.tree.navigator.walker;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.LookAheadVisitor;
import com.pelvibex.tree.visitor.LookAheadVisitorEnumeration;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.util.collections.Queue;

import java.util.List;

/**
	This BreadthFirstWalker could be used to walk over the following kinds of trees only


@
   fig: alt="BreadthFirstWalker(Just Queue Data Structure)." src="Walker.Breadth.gif"
@

*/
public abstract class BreadthFirstWalker implements Walker{
    protected Navigator navigator;
    protected Object root;
    protected Object current;
    protected Queue queue = new Queue();

    public BreadthFirstWalker(Object root,Navigator navigator) {
	this.navigator = navigator;
	this.root = root;
	queue.enqueue(new ManytonVisitor(root));
    }

    public Navigator getNavigator() {
	return navigator;
    }

    protected LookAheadVisitor children(Object item) {
	Visitor children = navigator.children(item);
	// Other visitors are wrapped so hasNext can test for more children without consuming one.
	return children instanceof LookAheadVisitor? (LookAheadVisitor) children : new LookAheadVisitorEnumeration(children);
    }

    protected boolean currentHasChildren = false;
    public Object next() {
	if(!hasNext()) { current = null; return null;}
	LookAheadVisitor level = (LookAheadVisitor) queue.willDequeue();
	current = level.next();
	LookAheadVisitor kids = children(current);
	// The level is dequeued only after its item is taken, so it stays at the front until its last
	// sibling is read.
	if(level.hasNext() == false) queue.dequeue();
	currentHasChildren = false;
	// Empty child levels are never queued, and the flag tells skip whether the tail entry belongs
	// to the current item.
	if(kids.hasNext()) {
	    currentHasChildren= true;
	    queue.enqueue(kids);
	}
	return current;
    }

    public Object current() {
	return current;
    }

    public Object clone() {
	return getAnother();
    }

    public boolean hasNext() {
	if(queue.isEmpty()) return false;
	LookAheadVisitor level = (LookAheadVisitor) queue.willDequeue();
	return level != null && level.hasNext();
    }

    public boolean isBreakPoint() {return !queue.isEmpty() && queue.willDequeue() == null;}

    public void skip() {
	if(!hasNext()) throw new IllegalStateException("nothing to skip. you might have reached the end or breakpoint");
	if(currentHasChildren) {
	    // Relies on the current item's children being the last queued entry.
	    queue.removeLast();
	    currentHasChildren=false;
	}
    }

    public void addBreakPoint() {
	queue.enqueue((Object) null);
    }

    public void resume() {
	if(queue.isEmpty() && queue.willDequeue() !=null) throw new IllegalStateException("you havn't reached any breakpoint!!");
	queue.dequeue();
    }

    public List currentPath() {
	throw new java.lang.UnsupportedOperationException("not implemented yet");
    }
}
