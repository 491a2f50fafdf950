package com.pelvibex.tree.dispatcher;

/**
 * DebugDispatcher is a delegating dispatcher
 * which prints suggestive message when a dispatcher doesnt
 * implement an object.
 */
public class DebugDispatcher implements Dispatcher{
	private Dispatcher delegate;
	private Object defaultObject;

	/**
	 * constructor
	 * @param delegate
	 */
	public DebugDispatcher(Dispatcher delegate,Object defaultObject){
		this.defaultObject = defaultObject;
		this.delegate = delegate;
	}

	/**
	 * A non-null result from the delegate is returned as is; null is taken to mean the delegate
	 * has no mapping for this node.
	 */
	public Object dispatch(Object node){
		Object result = delegate.dispatch(node);
		if(result != null) return result;
		// A null node has no class to name, so it falls back to the default without a message.
		if(node != null)
			System.err.println(delegate.getClass()+": implement dispatching for "+node.getClass());
		return defaultObject;
	}
}
