package com.pelvibex.tree.navigator;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.visitor.RecursiveFilterVisitor;
import com.pelvibex.tree.visitor.Visitor;

/**
    Usually filters are used with {@link com.pelvibex.tree.visitor.RecursiveFilterVisitor }.
	FilterNavigator is a good way to use a filter to recursive visit children
	rather than having to use Recursive visitor explicitly.
*/
public class FilterNavigator implements Navigator {
	protected Navigator navigator;
	protected Filter filter;

	public FilterNavigator(Navigator navigator, Filter filter) {
		this.navigator = navigator;
		this.filter = filter;
	}

	/**
     	filtered Children
	*/
	public Visitor children(Object item) {
		// Each call builds a new RecursiveFilterVisitor over the base navigator's children, so a
		// filter set through setFilter affects only visitors created after it.
		return new RecursiveFilterVisitor(navigator.children(item), navigator, filter);
	}

	public Navigator getBaseNavigator() {
		return navigator;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
}
