/*
 * Walks a tree in preorder with a stack of children visitors and a parallel path of the items
 * whose children are being read. next returns a node and then pushes its children visitor, so
 * descendants follow their ancestor. skip pops the current node's children, so the walk moves on
 * to its next sibling. A null pushed under the top visitor marks a breakpoint, which makes next
 * return null once that subtree ends; task delegators use this to call end on the node before
 * resume continues.
 */
package com.pelvibex.tree.navigator.walker;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;

import java.util.List;
import java.util.Stack;

/**
  This Walker can be used for designFlavor code, as it allows skiping of descendent tree.
*/
public class PreorderWalker implements Walker {
    protected Navigator navigator;
    protected Object root;
    protected Object current;
    protected Stack path = new Stack();
    protected Stack stack = new Stack();

    public PreorderWalker(Object root, Navigator navigator) {
	this.navigator = navigator;
	this.root = root;
	stack.push(new ManytonVisitor(root));
    }

    public Navigator getNavigator() {
	return navigator;
    }

    public Object next() {
	Visitor childrenWhileIteration = null;
	while(!stack.isEmpty() && childrenWhileIteration == null) {
	    childrenWhileIteration = (Visitor) stack.peek();
	    if(childrenWhileIteration == null) break;

	    // A visitor is exhausted when its next returns null. It is then popped along with its
	    // owning item on path, and the outer loop retries one level up. The break makes this loop
	    // run at most once.
	    while((current = childrenWhileIteration.next()) == null) {
		stack.pop();
		childrenWhileIteration = null;
		if(!path.isEmpty()) path.pop();
		break;
	    }
	}
	if(childrenWhileIteration == null || current == null) {
	    current = null;
	    return null;
	}
	stack.push(navigator.children(current));
	path.push(current);
	skipped = false;
	return current;
    }

    public Object current() {
	return current;
    }

    public Visitor getAnother() {
	return new PreorderWalker(root, navigator);
    }

    public Object clone() {
	return getAnother();
    }


    public Stack getPath() {
	return path;
    }

    private boolean skipped = false;
    public void skip() {
	if(current == null)
	    throw new IllegalStateException("can't skip of descendants of : "+current);
	// The flag, reset by next, keeps a second skip from popping an ancestor's visitor.
	if(skipped) return;
	Visitor childrenWhileIteration = (Visitor) stack.pop();
	current = path.pop();
	skipped = true;
    }

    public void addBreakPoint() {
	// The marker goes under the current node's children visitor, so it surfaces only after all of
	// them are read or skipped.
	Object currentVisitor = stack.pop();
	stack.push(null);
	stack.push(currentVisitor);
    }

    public boolean isBreakPoint() {
	return !stack.isEmpty() && stack.peek() == null;
    }

    public void resume() {
	if(isBreakPoint())
	    stack.pop();
    }

    public static interface NodeTask {
	boolean start(Object object, List currentPath) throws Exception;
	void end(Object object, List currentPath) throws Exception;
    }

    public static final NodeTask SKIP_NODE_TASK = new NodeTask () {
	   public boolean start(Object object, List currentPath) {return false;}
	   public void end(Object object, List currentPath) {}
       };

       public static final NodeTask CONTINUE_NODE_TASK = new NodeTask () {
	   public boolean start(Object object, List currentPath) {return true;}
	   public void end(Object object, List currentPath) {}
       };


    public static class PreorderTaskDelegator extends TaskDelegator {
	protected Stack currentPath = new Stack();
	public PreorderTaskDelegator(PreorderWalker walker, Dispatcher dispatcher) {
	    super(walker, dispatcher);
	}

	protected void init() {
	    currentPath.clear();
	}

	protected void addBreakPoint(Object object) throws Exception {
	    currentPath.push(object);
	    super.addBreakPoint(object);
	    NodeTask task = (NodeTask) taskFinder.dispatch(object);
	    // currentPath already ends with object, so start sees the node itself as the last path
	    // element.
	    if(task == null || !task.start(object, currentPath)) { // skip the descendants
		if(task == null)
		    System.err.println("WARNING: walker is skiping as no node found for "+object.getClass());
		walker.skip();
	    }
	}

	protected void resume() throws Exception {
	    List currentPath = this.currentPath;
	    if(currentPath.size() != 0) {
		// The most recently pushed node is the one whose subtree just ended, so end is called on
		// it before it leaves the path.
		Object parent = currentPath.get(currentPath.size()-1);
		NodeTask task = (NodeTask) taskFinder.dispatch(parent);
		if(task != null) {
		    task.end(parent, currentPath);
		}
		this.currentPath.pop();
	    }
	    super.resume();
	}
    }

    public Object delegateTasks(Dispatcher dispatcher) throws Exception {
	return new PreorderTaskDelegator(this, dispatcher).delegateTasks();
    }

    public void delegateTasksRecursively(Dispatcher dispatcher) throws Exception {
	try {
	    // A NoMoreWalkingException thrown by a task stops the walk without reporting an error.
	    delegateTasks(this, dispatcher, new Stack());
	}
	catch(NoMoreWalkingException ex) {}
    }

    /**
     * Each recursive call consumes the walker until the null returned at the breakpoint set for
     * its object; the finally block then removes that marker even when a task throws.
     */
    private void delegateTasks(Walker walker, Dispatcher dispatcher, Stack parentPath) throws Exception {
	Object object = null;
	while( (object = walker.next()) != null) {
	    parentPath.push(object);
	    walker.addBreakPoint();
	    NodeTask task = (NodeTask) dispatcher.dispatch(object);
	    try{
		if(task == null || !task.start(object, parentPath)) // skip the descendants
		    walker.skip();
		delegateTasks(walker, dispatcher, parentPath);
		if(task != null) {
		    task.end(object, parentPath);
		}
		parentPath.pop();
	    }
	    finally {
		walker.resume();
	    }
	}
    }
}
