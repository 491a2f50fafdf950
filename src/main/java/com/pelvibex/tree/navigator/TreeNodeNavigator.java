/*
 * Supplies the children of Swing TreeNode items through one shared stateless instance from
 * getInstance.
 */
package com.pelvibex.tree.navigator;

import com.pelvibex.tree.visitor.TreeNodeVisitor;
import com.pelvibex.tree.visitor.Visitor;

import javax.swing.tree.TreeNode;

/**
    Navigator for TreeNode
*/
public class TreeNodeNavigator implements Navigator {
	private static final TreeNodeNavigator SINGLETON = new TreeNodeNavigator();

	public static TreeNodeNavigator getInstance() {
		return SINGLETON;
	}

	public Visitor children(Object item) {
		// Items that are not TreeNode instances fail here with ClassCastException.
		return new TreeNodeVisitor((TreeNode) item);
	}
}
