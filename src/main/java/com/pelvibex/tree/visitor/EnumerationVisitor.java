/*
 * Base class for visitors backed by a java.util.Enumeration; it keeps the object the enumeration
 * came from in obj so that subclasses can rebuild themselves in getAnother.
 */
package com.pelvibex.tree.visitor;

import java.util.Enumeration;

public abstract class EnumerationVisitor implements LookAheadVisitor
{
  protected Object obj;
  protected Enumeration _enum;
  protected Object current;
  protected EnumerationVisitor (Object searchObject, Enumeration e)
  {
    this.obj = searchObject;
    this._enum = e;
  }
  public boolean hasNext()
  {
    return _enum.hasMoreElements();
  }
  public Object current()
  {
    return current;
  }
  public Object next()
  {
    // current is updated only while elements remain, so at the end next returns null but current
    // keeps the last element.
    return hasNext() ? (current = _enum.nextElement()):null;
  }

  public Object clone()
  {
    return getAnother();
  }

  public int size()
  {
    return -1;
  }

}
