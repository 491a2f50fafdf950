/*
 * Drives a walker and lets subclasses handle each node: a returned node goes to addBreakPoint, and
 * a null at a breakpoint goes to resume.
 */
package com.pelvibex.tree.navigator.walker;

import com.pelvibex.tree.dispatcher.Dispatcher;

public abstract class TaskDelegator {
	protected Walker walker;
	protected Dispatcher taskFinder;

	public TaskDelegator(Walker walker, Dispatcher taskFinder) {
		this.taskFinder = taskFinder;
		this.walker = walker;
	}

	protected abstract void init();

	protected void addBreakPoint(Object object) throws Exception {
		walker.addBreakPoint();
	}

	protected void resume() throws Exception {
		walker.resume();
	}

	protected Object getResult() {
		return null;
	}

	public Object delegateTasks() throws Exception {
		init();
		Object object = null;
		// Stops only when next returns null and no breakpoint is pending; the result defaults to
		// null.
		while( (object = walker.next()) != null || walker.isBreakPoint()) {
			if(object != null)
				addBreakPoint(object);
			else
				resume();
		}
		return getResult();
	}
}
