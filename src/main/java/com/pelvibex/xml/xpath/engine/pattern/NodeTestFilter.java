/*
 * Base class for node tests. accept() unwraps a TreePath to its last component, so subclasses see
 * a bare node whether they are given a path or a node.
 */
package com.pelvibex.xml.xpath.engine.pattern;

import com.pelvibex.tree.filter.Filter;

import javax.swing.tree.TreePath;

public abstract class NodeTestFilter implements Filter {
	public boolean accept( Object obj ) {
		return _accept( obj instanceof TreePath ? ((TreePath) obj).getLastPathComponent() : obj ) ;
	}
	abstract protected boolean _accept( Object obj );
}
