/*
 * Adapts a visitor to java.util.Iterator; unless the visitor already supports hasNext, it is
 * wrapped in a LookAheadVisitorEnumeration. Removal is not supported.
 */
package com.pelvibex.tree.visitor;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class VisitorIterator implements Iterator
{
  private LookAheadVisitor visitor;

  public VisitorIterator (Visitor visitor)
  {
    this.visitor = visitor instanceof LookAheadVisitor ?
                   (LookAheadVisitor)visitor :new LookAheadVisitorEnumeration(visitor);
  }

  public boolean hasNext()
  {
    return visitor.hasNext();
  }
  public Object next()
  {
    Object obj = visitor.next();
    // Null from the visitor marks its end, so here it becomes NoSuchElementException.
    if(obj != null)
      return obj;
    throw new NoSuchElementException();
  }
  public void remove()
  {
    throw new UnsupportedOperationException("VisitorIterator.remove() is not supported");
  }
}
