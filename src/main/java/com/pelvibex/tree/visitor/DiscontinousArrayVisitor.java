/*
 * Visits a whole array while skipping null slots, so null still only signals the end; size reports
 * -1, meaning unknown.
 */
package com.pelvibex.tree.visitor;

public class DiscontinousArrayVisitor extends ArrayVisitor
{
  public DiscontinousArrayVisitor(Object []items)
  {
    super(items);
  }

  public Object next()
  {
    // skips null slots in the array
    do
    {
      super.next();
    }
    while(current()==null && super.hasNext());
    return current();
  }
  public boolean hasNext()
  {
    // Moves index past null slots so that the answer says whether a non-null element remains.
    while(super.hasNext() && items[index]==null)
      index++;
    return super.hasNext();
  }

  public Visitor getAnother()
  {
    return new DiscontinousArrayVisitor(items);
  }

  public int size()
  {
    return -1;
  }
}
