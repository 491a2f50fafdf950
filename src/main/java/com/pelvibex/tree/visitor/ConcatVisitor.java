/*
 * Chains several visitors end to end, draining each in array order before it moves to the next;
 * curVisitor only advances and never goes back.
 */
package com.pelvibex.tree.visitor;

public class ConcatVisitor implements Visitor
{
  Visitor [] visitor=null;
  int curVisitor=0;
  public ConcatVisitor (Visitor v1, Visitor v2)
  {
    this(new Visitor[]{v1,v2});
  }
  public ConcatVisitor(Visitor [] visitors)
  {
    visitor = visitors;
  }
  public Object next()
  {
    // A null from the current visitor counts as its end, so the index moves on and the next
    // visitor is tried in the same call; once past the last visitor, every call returns null.
    for(Object obj; curVisitor<visitor.length;curVisitor++)
      if((obj = visitor[curVisitor].next())!=null)
        return obj;
    return null;
  }
  public Object current()
  {
    return curVisitor<visitor.length?visitor[curVisitor].current():null;
  }

  public Visitor getAnother()
  {
    Visitor []visitors = new Visitor[visitor.length];
    for(int i=0; i<visitors.length; i++)
      visitors[i] = visitor[i].getAnother();
    return new ConcatVisitor(visitors);
  }
  
  public Object clone()
  {
    return getAnother();
  }
}
