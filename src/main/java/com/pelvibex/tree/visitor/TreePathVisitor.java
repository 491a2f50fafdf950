/*
 * Turns each child from a base visitor into a TreePath that extends the fixed parent path by that
 * child. pos counts calls to next and supplies the child index when the parent is an
 * IndexedTreePath.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.tree.IndexedTreePath;

import javax.swing.tree.TreePath;

public class TreePathVisitor implements Visitor
{
  protected Visitor baseVisitor ;

  protected TreePath path;
  public TreePathVisitor ( TreePath path, Visitor baseVisitor)
  {
    this.baseVisitor = baseVisitor;
    this.path = path;
  }

  /**
   * Starting at -1 gives the first child index 0 and the second child index 1.
   */
  private int pos=-1;

  public Object next()
  {
    baseVisitor.next();
    pos++;
    return current();

  }
  public Object current()
  {
    Object obj = baseVisitor.current();
    if(obj != null)
    {
      return path instanceof IndexedTreePath ?
             ((IndexedTreePath)path).pathByAddingChild(obj,pos):
             path.pathByAddingChild(obj);
    }
    return null;
  }

  public Visitor getAnother()
  {
      // The copy's pos starts again at -1 with a fresh base.
      return new TreePathVisitor (path, baseVisitor.getAnother());
  }

  public Object clone()
  {
    return getAnother();
  }
}
