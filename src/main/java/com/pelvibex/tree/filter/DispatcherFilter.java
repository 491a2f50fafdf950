/*
 * Accepts an object only when the wrapped dispatcher returns a non-null result for it.
 */
package com.pelvibex.tree.filter;

import com.pelvibex.tree.dispatcher.Dispatcher;

public class DispatcherFilter implements Filter{
	Dispatcher dispatcher;

	public DispatcherFilter(Dispatcher dispatcher){
		this.dispatcher = dispatcher;
	}

	public boolean accept(Object obj){
		return dispatcher.dispatch(obj) != null;
	}
	
}
