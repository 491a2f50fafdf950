/*
 * Adds look-ahead to a plain visitor: hasNext fetches the next element early, and the following
 * next call hands it out from the base's current(). The hasNextCalled flag is the shared state,
 * set by hasNext and cleared by next, so repeated hasNext calls consume no extra elements. The
 * class also serves as a java.util.Enumeration over the same sequence.
 */
package com.pelvibex.tree.visitor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class LookAheadVisitorEnumeration implements Enumeration,
                                                    LookAheadVisitor
{
  private Visitor visitor;
  private Object current;
  private boolean hasNextCalled=false;

  public LookAheadVisitorEnumeration (Visitor visitor)
  {
    this.visitor = visitor;
  }
  public boolean hasMoreElements()
  {
    return hasNext();
  }
  public Object nextElement()
  {
    Object obj = next();
    // Null means the end, so Enumeration callers get NoSuchElementException instead.
    if(obj != null)
      return obj;
    throw new NoSuchElementException();
  }

  public Object next()
  {
    Object res;
    // When hasNext has already pulled the element, the base's current() supplies it and the base
    // does not advance again.
    if(hasNextCalled)
    {
      res = visitor.current();
    }
    else
    {
      res = visitor.next();
    }
    hasNextCalled = false;
    return current=res;
  }
  public Object current()
  {
    return current;
  }

  public Visitor getAnother()
  {
    return new LookAheadVisitorEnumeration(visitor.getAnother());
  }

  public Object clone()
  {
    return getAnother();
  }

  public boolean hasNext()
  {
    boolean result;
    if(hasNextCalled)
    {
      // A second hasNext in a row re-checks the element already fetched rather than skipping it.
      result = visitor.current()!=null;
    }
    else
    {
      result = visitor.next()!=null;
    }
    hasNextCalled=true;
    return result;
  }

  public int size()
  {
    return -1;
  }
}
