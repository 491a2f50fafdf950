/*
 * Searches a tree depth first, using list as a stack of child visitors. Elements the filter
 * accepts are returned. Only rejected elements have their children, supplied by the navigator,
 * pushed and explored. The search therefore stops descending at each accepted element and returns
 * the topmost matches on every branch.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.Navigator;

import java.util.LinkedList;

/**
 *  performs a filtered scan of tree.
 */
public class RecursiveFilterVisitor implements Visitor
{
  private LinkedList list = new LinkedList();
  private Visitor baseVisitor=null;
  private Navigator baseNavigator=null;
  private Filter filter=null;

  public RecursiveFilterVisitor(Visitor baseVisitor,Navigator baseVisitable,Filter f)
  {
    list.addLast(baseVisitor);
    this.baseVisitor = baseVisitor;
    this.baseNavigator = baseVisitable;
    filter = f;
  }

  protected Visitor children(Object obj)
  {
    return baseNavigator.children(obj);
  }

  public Object next()
  {
      for (;;)
      {
          int size = list.size ();
          if (size == 0)
          {
              // An empty stack means every level, including the starting visitor, is exhausted.
              return null;
          }
          // Reads from the innermost visitor; when that visitor is exhausted it is popped, and its
          // parent resumes where it left off.
          Object obj = ( (Visitor) list.getLast ()).next ();
          if (obj != null)
          {
              if (filter.accept (obj))
              {
                  return obj;
              }
              else
              {
                  list.addLast (children (obj));
              }
          }
          else
          {
              list.removeLast ();
          }
      }
  }
  public Object current()
  {
    if ( list.size() == 0)
    {
      return null;
    }
    else
    {
      return ( (Visitor) list.getLast()).current();
    }
  }

  public Visitor getAnother()
  {
    // The copy starts over from a fresh copy of the top-level visitor, not from the current depth.
    return new RecursiveFilterVisitor(baseVisitor.getAnother(),baseNavigator,filter);
  }

  public Object clone()
  {
    return getAnother();
  }
}
