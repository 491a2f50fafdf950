package com.pelvibex.tree.navigator;

import com.pelvibex.tree.visitor.Visitor;

/**
*  Visitor Design Pattern. (GOF)
*	  It is POJO's equivalent of the TreeNode interface in javax.swing.tree.
	  Navigators mainly should return visitors for thraversal over once list.
*/
public interface Navigator {
	/**
	* @param item whose children are required
	* @return a {@link Visitor} which iterates over its children.
	*/
	Visitor children(Object item);
}
