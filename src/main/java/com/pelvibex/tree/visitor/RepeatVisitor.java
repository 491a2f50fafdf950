/*
 * Plays a base visitor repeatCount times in a row, swapping in visitor.getAnother() each time a
 * pass ends; a count of zero or less gives an empty sequence.
 */
package com.pelvibex.tree.visitor;

public class RepeatVisitor implements Visitor
{
  protected Visitor visitor;
  protected int repeatLeft;
  protected int repeatCount;

  /**
   * repeats the source visitor repeatCount number of times
   */
  public RepeatVisitor (Visitor base, int repeatCount)
  {
    this.visitor = repeatCount<=0?EmptyVisitor.getInstance():base;
    this.repeatCount = repeatCount;
    // The first pass uses the base itself, so only repeatCount-1 fresh copies remain: a count of 3
    // leaves 2 restarts.
    repeatLeft = repeatCount<=0 ? 0 : repeatCount-1;
  }

  public Object next()
  {
    Object obj = visitor.next();
    if(obj == null)
    {
      if(repeatLeft != 0)
      {
        repeatLeft--;
        visitor = visitor.getAnother();
        // Recursing lets an empty pass move straight on to the next copy.
        obj = next();
      }
    }
    return obj;
  }

  public Object current()
  {
    return visitor.current();
  }

  public Visitor getAnother()
  {
    return new RepeatVisitor(visitor.getAnother(),repeatCount);
  }

  public Object clone()
  {
    return getAnother();
  }
}
