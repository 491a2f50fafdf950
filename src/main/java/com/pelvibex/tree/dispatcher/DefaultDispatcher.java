/*
 * Returns the task registered for the first class in an ordered list that the object is an
 * instance of, or a default task when no class matches. mapObject fills both a class-to-task map
 * and the class list, placing each new class where the comparator ranks it, so lookups find the
 * earlier-ranked class first.
 */
package com.pelvibex.tree.dispatcher;

import com.pelvibex.util.compare.ClassComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultDispatcher implements Dispatcher{

	/**
	 * Map of objects mapped
	 * @link aggregationByValue
	 * @associates Object 
	 * 
	 */
	protected Map map = new HashMap();
	protected ArrayList list = new ArrayList();
	protected Comparator cmp = null;
	protected Object defaultTask;

	public DefaultDispatcher(Comparator cmp){
		this.cmp = cmp;
	}

	public DefaultDispatcher(){
		cmp = new ClassComparator(true,false);
	}

	/**
	 * A non-null earlier value means the class is already listed, so only its task is replaced.
	 * Otherwise the class goes before the first listed class the comparator ranks above it, or at
	 * the end.
	 */
	public void mapObject(Class type,Object task){
		if(map.put(type,task) != null) return;
		for(int i=0;i<list.size();i++){
			int c = cmp.compare(type,list.get(i));
			// A class comparing equal to a listed one stays in the map but not in the list.
			if(c==0) return;
	 		if(c<0){
				list.add(i,type);
				return;
			}
		}
		list.add(type);
	}

	public Object getDefaultTask(){
		return defaultTask;
	}

	public void setDefaultTask(Object task){
		this.defaultTask = task;
	}

	public Object dispatch(Object node){
		Class type;
		for(Iterator i=list.iterator();i.hasNext();){
			type = (Class)i.next();
			// A null node matches no class, because isInstance is false for null, so it gets the
			// default task.
			if(type.isInstance(node))
				return map.get(type);
		}
		return defaultTask;
	}

	static Class objectClass;
	public Class dispatchClass(Object node){
		Class type;
		for(Iterator i=list.iterator();i.hasNext();){
			type = (Class)i.next();
			if(type.isInstance(node)) return type;
		}
		return objectClass == null?(objectClass= loadClass("java.lang.Object")):objectClass;
	}

	public Object dispatcherFor(Class cls){
		Class type;
		for(Iterator i=list.iterator();i.hasNext();){
			type = (Class)i.next();
			if(type.isAssignableFrom(cls))
				return map.get(type);
		}
		return defaultTask;
	}

	static Class loadClass(String className)
	{
		Class res = null;
		try
		{
			res = Class.forName(className);
		}
		//rethrows as NoClassDefFoundError
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return res;
	}
}
