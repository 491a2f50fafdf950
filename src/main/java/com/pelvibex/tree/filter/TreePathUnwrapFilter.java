package com.pelvibex.tree.filter;

import javax.swing.tree.TreePath;

/**
 * Filter which extracts the object held in the last path component
 * of the TreePath which is fed to the base filter for acception
 */
public class TreePathUnwrapFilter implements Filter{
	Filter baseFilter;

	/**
	 * @param baseFilter the filter to which this filter delegates
	 * constructor
	 */
	public TreePathUnwrapFilter(Filter baseFilter){
		this.baseFilter = baseFilter;
	}

	/**
	 * whether this filter accepts the object or not
	 * @param obj object should be an instance of TreePath
	 * @return true or false
	 */
	public boolean accept(Object obj){
		// A non-TreePath argument throws ClassCastException and a null one throws
		// NullPointerException. The base filter sees only the last component.
		return baseFilter.accept(((TreePath)obj).getLastPathComponent());
	}
	
}
