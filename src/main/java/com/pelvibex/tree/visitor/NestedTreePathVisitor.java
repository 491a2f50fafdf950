/*
 * Turns each TreePath from a base visitor into a new path whose components are the original path's
 * own prefixes, from the root prefix down to the full path. current() rebuilds this on every call,
 * so each call returns a new object, and next only advances the base before calling current.
 * IndexedTreePath inputs keep each prefix's last path index; other inputs become plain TreePaths.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.tree.IndexedTreePath;

import java.util.Stack;

import javax.swing.tree.TreePath;

/**
 * this visitor creates a nested tree path from regular treepath
 * all subsequent tree paths created thus will contain a parent
 * created instance of the same kind as the tree path passed in constructor
 */
public class NestedTreePathVisitor implements Visitor
{
  private Visitor baseVisitor;
  public NestedTreePathVisitor(Visitor baseVisitor)
  {
    this.baseVisitor = baseVisitor;
  }

  public Object next()
  {
    baseVisitor.next();
    return current();
  }

  public Object current()
  {
    TreePath tp = (TreePath)baseVisitor.current();
    if(tp!=null)
    {
      if(tp instanceof IndexedTreePath)
      {
        // Walking up the parent chain pushes the full path first and the root prefix last, so pops
        // come back root first.
        Stack stack = new Stack();
        while(tp != null)
        {
          // Each ancestor prefix is cast to IndexedTreePath here, so the whole parent chain must
          // be indexed, and each prefix is paired with its last path index.
          stack.add(new Object[]{tp,new Integer(((IndexedTreePath)tp).getLastPathIndex())});
          tp = tp.getParentPath();
        }
        Object []path = (Object [])stack.pop();
        // The root prefix starts the new path, and each deeper prefix is appended with its own
        // index.
        IndexedTreePath rTreePath = new IndexedTreePath(path[0]);
        while(!stack.isEmpty())
        {
          path = (Object [])stack.pop();
          rTreePath = rTreePath.pathByAddingChild(path[0],((Integer)path[1]).intValue());
        }
        return rTreePath;
      }
      else
      {
        // This is the same reversal without indexes: for A/B/C the result has the components [A],
        // [A,B], [A,B,C].
        Stack stack = new Stack();
        while(tp != null)
        {
          stack.add(tp);
          tp = tp.getParentPath();
        }
        TreePath rTreePath = new TreePath(stack.pop());
        while(!stack.isEmpty())
        {
          rTreePath = rTreePath.pathByAddingChild(stack.pop());
        }
        return rTreePath;
      }
    }
    return null;
  }

  public Visitor getAnother()
  {
    return new NestedTreePathVisitor(baseVisitor.getAnother());
  }

  public Object clone()
  {
    return getAnother();
  }
}
