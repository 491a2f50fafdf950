/*
 * Visits the children of a Swing TreeNode through its children() enumeration; size is the node's
 * child count, and getAnother enumerates the same node again.
 */
package com.pelvibex.tree.visitor;

import javax.swing.tree.TreeNode;

public class TreeNodeVisitor extends EnumerationVisitor
{
  public TreeNodeVisitor(TreeNode base)
  {
    super(base,base.children());
  }
  public Visitor getAnother()
  {
    return new TreeNodeVisitor((TreeNode)obj);
  }
  public int size()
  {
    return ((TreeNode)obj).getChildCount();
  }

}
