package com.pelvibex.tree.filter;

/**
 * Unary filter which checks whether the object is an instance of
 * a particular class type.
 */
public class InstanceFilter implements Filter{
	private Class clazz;
	
	/**
	 * @param clazz class type
	 * constructor
	 */
	public InstanceFilter(Class clazz){
		this.clazz = clazz;
	}

	/**
	 * Whether the filter accepts the object or not
	 * @param obj object
	 * @return true if obj is an instance of clazz else false
	 */
	public boolean accept(Object obj){
		// Null is never accepted. Instances of subclasses and implementing classes are accepted.
		return clazz.isInstance(obj);
	}
	
}
