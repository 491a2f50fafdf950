/*
 * Chooses a result object for a given object, by rules each implementation sets.
 */
package com.pelvibex.tree.dispatcher;

public interface Dispatcher{
	public Object dispatch(Object obj);
}
