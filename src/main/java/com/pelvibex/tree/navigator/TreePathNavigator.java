package com.pelvibex.tree.navigator;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.filter.TreePathFilter;
import com.pelvibex.tree.visitor.RecursiveFilterVisitor;
import com.pelvibex.tree.visitor.TreePathVisitor;
import com.pelvibex.tree.visitor.Visitor;

import javax.swing.tree.TreePath;

/**
	This Navigator can be used to create {@link com.pelvibex.tree.visitor.RecursiveFilterVisitor}.
	Constructors accept a baseNavigator and a filter which allow
	Filtering of Nodes based on there <i>location</i> in Tree via use of Filters
*/
public class TreePathNavigator implements Navigator {
	protected Navigator baseNavigator;
	protected Filter filter;

	/**
		@param baseNavigator baseNavigator for traversal of tree
	*/
	public TreePathNavigator(Navigator baseNavigator) {
		this.baseNavigator = baseNavigator;
	}

	/**
		@param baseNavigator baseNavigator for traversal of tree
		@param filter a filter applied on paths of  nodes visited
	*/
	public TreePathNavigator(Navigator baseNavigator, Filter filter) {
		this.baseNavigator = baseNavigator;
		this.filter = filter;
	}

	public Visitor children(Object item) {
		// Items must be TreePath objects. Children are looked up on the path's last component
		// through the base navigator.
		TreePath path = (TreePath)item;
		Visitor childrenVisitor = null;
		if (filter != null) {
			// The filter is wrapped together with the parent path, so nodes can be filtered by
			// their location in the tree and not only by their value.
			childrenVisitor = new RecursiveFilterVisitor(baseNavigator.children(path.getLastPathComponent()), baseNavigator, new TreePathFilter(filter, path));
		}
		else {
			childrenVisitor = baseNavigator.children(path.getLastPathComponent());
		}
		// Both branches pair the children with the parent path before returning them.
		return new TreePathVisitor(path, childrenVisitor);
	}

	public Navigator getBaseNavigator() {
		return baseNavigator;
	}
}
