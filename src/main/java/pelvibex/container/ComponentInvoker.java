package pelvibex.container;

import javax.management.ObjectName;

/**
 * Calls a method on a registered component by object name. signature lists parameter type names,
 * in the same order as params.
 */
public interface ComponentInvoker {

	/**
	 * Invokes a method on the pelvibex component registered with the given object name
	 * and returns the value
	 * 
	 * @param on the object name of the component on which the method is to be invoked
	 * @param methodName the method name
	 * @param signature the parameter types of the method
	 * @param params the parameters to be passed
	 * */
	public Object invoke (ObjectName on, String methodName, String[] signature, Object[] params);
}
