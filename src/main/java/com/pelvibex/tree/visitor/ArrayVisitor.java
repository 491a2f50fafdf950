/*
 * Visits the slice [start, end) of an object array in index order and keeps the last element
 * returned so that current() can repeat it. hasNext and size come straight from the index bounds.
 * getAnother restarts at start over the same array without copying it. The static
 * createOrderedVisitor drains a visitor into a growing array, passes the filled part and the
 * comparator to Sorter.quickSort, and wraps the array.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.util.SortableArray;
import com.pelvibex.util.Sorter;

import java.util.Comparator;

public class ArrayVisitor implements LookAheadVisitor
{
  protected int index=0;
  protected Object []items;
  private Object current = null;
  private int start, end;

  public ArrayVisitor( Object []array)
  {
    this(array,0,array.length);
  }
  /**
   *  @param start the inclusive start index of the elements to be visited
   *  @param end the exclusive end index ie. end-1 is the last one to be visited
   */
  public ArrayVisitor( Object []array, int start, int end)
  {
    this.items = array;
    this.end = end;
    this.start = start;
    this.index=start;
  }
  public boolean hasNext()
  {
    return index<end;
  }
  public Object next()
  {
    // Past the end, next returns null and clears current, so null marks exhaustion for callers.
    if(index<end)
      current = items[index++];
    else
      current = null;
    return current;
  }
  public Object current()
  {
    return current;
  }

  public int getLastPosition()
  {
    return end;
  }

  public Visitor getAnother()
  {
    return new ArrayVisitor(items,start,end);
  }

  public Object clone()
  {
    return getAnother();
  }

  public Object[] getArray()
  {
    return items;
  }
  public int getStartPosition()
  {
    return start;
  }

  public int getEndPosition()
  {
    return end;
  }

  public int size()
  {
    return end-start;
  }

  public static Visitor createOrderedVisitor(Visitor v, Comparator comparer)
  {
    int size = 20;
    Object []items = new Object[size];
    int count=0;
    Object obj;
    while((obj =v.next())!=null)
    {
      // Capacity doubles when the array is full: starting at 20, the 21st element grows it to 40
      // and copies the 20 already held.
      if(count>=size)
      {
        size*=2;
        Object []newItems = new Object[size];
        System.arraycopy(items,0,newItems,0,count);
        items=newItems;
      }
      items[count++]=obj;
    }
    // An input with no elements yields the shared EmptyVisitor rather than a zero-length array
    // visitor.
    if(count == 0)
      return EmptyVisitor.getInstance();
    Sorter.quickSort(new SortableArray(items,comparer),0,count-1);
    return new ArrayVisitor(items,0,count);
  }
}
