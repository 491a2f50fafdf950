/*
 * Walks toward the root for each tree path that the wrapped context visitor yields, and returns
 * the nearest proper ancestor path whose last node the filter accepts. Context paths with no
 * accepted ancestor are skipped. current() ignores the filter, and getAnother() pairs a copy of
 * the context with the same filter.
 */
package com.pelvibex.xml.xpath.engine.axis;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.visitor.Visitor;

import javax.swing.tree.TreePath;

public class ParentAxisVisitor implements Visitor {
	Visitor context;
	Filter filter;
	
	
	public ParentAxisVisitor( Visitor context, Filter filter ) {
		this.context = context;
		this.filter = filter;
	}
	public Object next() {
		TreePath treePath;
		while ( ( treePath = (TreePath)context.next() ) != null ) {
			TreePath parent = treePath;
			// The loop climbs past rejected ancestors rather than stopping at the immediate
			// parent, and leaves parent null once it passes the root.
			while ( ( parent = parent.getParentPath() ) != null && !filter.accept( parent.getLastPathComponent() ) ) {
			}
			if ( parent != null ) return parent;
		}
		return null;
	}
	public Object current() {
		Object current = context.current();
		return current != null ? ((TreePath)current).getParentPath() : null;
	}
	public Visitor getAnother() {
		return new ParentAxisVisitor( context.getAnother(), filter );
	}
	public Object clone() {
		return getAnother();
	}	
}
