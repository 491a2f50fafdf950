/*
 * A shared, stateless visitor with no elements: next and current return null, hasNext is false,
 * size is zero, and getAnother returns this same instance.
 */
package com.pelvibex.tree.visitor;

public class EmptyVisitor implements LookAheadVisitor
{
  private static final EmptyVisitor SINGLETON = new EmptyVisitor();
  public static EmptyVisitor getInstance()
  {
    return SINGLETON;
  }

  public Object next()
  {
    return null;
  }
  public Object current()
  {
    return null;
  }

  public Visitor getAnother()
  {
    return this;
  }
  public Object clone()
  {
    return getAnother();
  }
  public boolean hasNext()
  {
    return false;
  }
  public int size()
  {
    return 0;
  }

}
