package com.pelvibex.tree.filter;

import javax.swing.tree.TreePath;

/** 
 * Filter that converts an object to a TreePath by adding the object to the
 * given parent path and expects that the base filter to work on TreePath
 * objects
 */
public class TreePathFilter implements Filter
{
	protected Filter baseFilter;
	protected TreePath parentPath;

	/**
	 * @param baseFilter Filter that works for TreePaths
	 * @param parentPath Path of the parent
	 * Constructor
	 */
	public TreePathFilter(Filter baseFilter,TreePath parentPath)
	{
		this.baseFilter = baseFilter;
		this.parentPath = parentPath;
	}

	/**
	 * whether the object is accepted by the filot or not
	 * @param node object
	 * @return true or false
	 */
	public boolean accept(Object node)
	{
		// Each call builds a new path and leaves parentPath unchanged, so one filter can test many
		// children of the same parent. A null node makes pathByAddingChild throw.
		return baseFilter.accept(parentPath.pathByAddingChild(node));
	}
}
