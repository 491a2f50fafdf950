/*
 * Returns one value a fixed number of times by counting down countLeft. A null value forces the
 * count to -1, so the visitor is empty and size reports -1.
 */
package com.pelvibex.tree.visitor;

public class ManytonVisitor implements LookAheadVisitor
{
  private Object value;
  private int count;
  private int countLeft;

  public ManytonVisitor()
  {
    this(null);
  }

  public ManytonVisitor(Object value)
  {
    this(value,1);
  }

  public ManytonVisitor(Object value,int count)
  {
    this.value = value;
    if(value ==null)
      count = -1;
    this.countLeft = this.count=count;
  }

  public boolean hasNext()
  {
    return countLeft>0;
  }
  public int size()
  {
    return count;
  }

  public Object next()
  {
    if(countLeft>0)
    {
      countLeft--;
      return value;
    }
    // The counter keeps decreasing past zero, so after the first null, current() returns null: for
    // value x with count 2, next yields x, x, null, and current stays x until that null.
    countLeft--;
    return null;
  }
  public Object current()
  {
    return countLeft<0 ? null : value;
  }

  public Visitor getAnother()
  {
    // An empty visitor or a count of zero or less maps to the shared EmptyVisitor.
    return value==null|| count<=0 ? EmptyVisitor.getInstance(): new ManytonVisitor(value,count);
  }

  public Object clone()
  {
    return getAnother();
  }

  public Object getValue()
  {
    return value;
  }

  public int getCount()
  {
    return count;
  }
}
