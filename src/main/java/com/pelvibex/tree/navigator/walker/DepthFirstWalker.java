/*
 * Walks a tree in post-order. next descends from the top of a stack of item-and-children wrappers
 * to the first item whose children are exhausted, pops it and returns it, so every child comes
 * before its parent and the root comes last. Breakpoints are counters on a wrapper: while the top
 * wrapper has a positive count and no children left, next returns null without popping until
 * resume decrements the count. DepthFirstTaskDelegator uses this to collect the results of a
 * node's children before it evaluates the node.
 */
package com.pelvibex.tree.navigator.walker;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.LookAheadVisitor;
import com.pelvibex.tree.visitor.LookAheadVisitorEnumeration;
import com.pelvibex.tree.visitor.Visitor;

import java.util.Stack;

/**
	This Walker can walk down arbitrary trees and skiping is meaningless in this walker
*/

public class DepthFirstWalker implements Walker {
    protected Navigator navigator;
    protected Object root;
    protected Object current;
    protected java.util.Stack stack = new java.util.Stack();

    public DepthFirstWalker(Object root, Navigator navigator) {
	this.navigator = navigator;
	this.root = root;
	stack.push(new VisitorWrapper(root));
    }

    public Navigator getNavigator() {
	return navigator;
    }

    protected LookAheadVisitor children(Object item) {
	Visitor children = navigator.children(item);
	return children instanceof LookAheadVisitor ? (LookAheadVisitor)children : new LookAheadVisitorEnumeration(children);
    }

    public Object next() {
	if(!hasNext()) { current = null; return null;}
	VisitorWrapper wrapper = (VisitorWrapper) stack.peek();

	// Each pushed wrapper computes its own children visitor at once, so this loop goes down the
	// leftmost unvisited branch.
	while(wrapper.visitor.hasNext()) {
	    Object item = wrapper.visitor.next();
	    wrapper = (VisitorWrapper) stack.push(new VisitorWrapper(item));
	}

	// current is left unchanged while a breakpoint holds the walk.
	if(wrapper.breakpointCount > 0) return null;

	current = ((VisitorWrapper) stack.pop()).item;
	return current;
    }

    public Object current() {return current;}

    public Visitor getAnother() {
	return new DepthFirstWalker(root, navigator);
    }

    public Object clone() {
	return getAnother();
    }

    public boolean hasNext() {
	return !stack.isEmpty() && stack.peek() != null;
    }

    /**
     * Non-static so the one-argument constructor can use the enclosing walker's children method.
     */
    protected class VisitorWrapper {
	public Object item;
	int breakpointCount = 0;
	public LookAheadVisitor visitor;

	public VisitorWrapper(Object item, LookAheadVisitor visitor) {
	    this.item = item;
	    this.visitor = visitor;
	}

	public VisitorWrapper(Object item) {
	    this.item = item;
	    this.visitor = children(item);
	}
    }

    public void skip() {
	throw new java.lang.UnsupportedOperationException("skip is meaningless for DepthFirsrstWalker!!!");
    }

    public void addBreakPoint() {
	if(stack.isEmpty()) return;
	((VisitorWrapper) stack.peek()).breakpointCount++;
    }

    public void resume() {
	((VisitorWrapper) stack.peek()).breakpointCount--;
    }

    public boolean isBreakPoint() {
	if(stack.isEmpty()) return false;
	VisitorWrapper wrapper = ((VisitorWrapper) stack.peek());
	return wrapper.breakpointCount > 0 && !wrapper.visitor.hasNext();
    }

    public static class DepthFirstTaskDelegator extends TaskDelegator {
	Stack undeliveredResults = new Stack();
	Stack resultsToBeDelivered = new Stack();

	public DepthFirstTaskDelegator(DepthFirstWalker walker, Dispatcher dispatcher) {
	    super(walker, dispatcher);
	}

	protected void init() {
	    undeliveredResults.clear();
	    resultsToBeDelivered.clear();
	}

	/**
	 * The walker has just popped the object, so the breakpoint is counted on its parent's wrapper,
	 * one per waiting child result. Example: for a root R with leaves A and B, undelivered becomes
	 * [a, b]. Two resumes then move these over, so R is evaluated with results b then a, with a on
	 * top.
	 */
	protected void addBreakPoint(Object object) throws Exception {
	    super.addBreakPoint(object);
	    NodeTask task = (NodeTask) taskFinder.dispatch(object);
	    undeliveredResults.push(task.evaluate(object, resultsToBeDelivered));
	    // the children's results have been consumed, so start collecting afresh
	    resultsToBeDelivered.clear();
	}

	protected void resume() throws Exception {
	    // move the latest undelivered result over to the results to be delivered
	    resultsToBeDelivered.push(undeliveredResults.pop());
	    super.resume();
	}

	protected Object getResult() {
	    // Once the root has been evaluated, its result is the only one left.
	    return undeliveredResults.pop();
	}
    }

    public static interface NodeTask {
	 Object evaluate(Object parent, Stack results) throws Exception;
    }

    public Object delegateTasks(Dispatcher dispatcher) throws Exception {
	return new DepthFirstTaskDelegator(this, dispatcher).delegateTasks();
    }
}
