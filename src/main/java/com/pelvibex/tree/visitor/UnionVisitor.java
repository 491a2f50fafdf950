/*
 * Merges two visitors into one sequence, holding the upcoming element of each in nextFirst and
 * nextSecond. The constructor pulls both heads at once, which lets hasNext answer without touching
 * the sources. When both inputs are ascending under the comparator, the output is ascending too.
 * Elements that compare equal are emitted once, taken from the second visitor, and both sides
 * advance. Without a comparator, AnyComparator.SINGLETON decides the order.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.util.compare.AnyComparator;

import java.util.Comparator;

public class UnionVisitor implements LookAheadVisitor
{
  private Visitor first;
  private Visitor second;

  private Object nextFirst=null;
  private Object nextSecond=null;
  private Comparator comparer;
  private Object current=null;

  public UnionVisitor (Visitor first, Visitor second, Comparator comparer)
  {
    this.first = first ;
    this.second = second;
    this.comparer = comparer;
    nextFirst = next(this.first);
    nextSecond = next(this.second);
  }

  private Object next(Visitor v)
  {
    return v.next();
  }

  private int compare (Object obj1,Object obj2)
  {
    return comparer != null ? comparer.compare(obj1, obj2) : AnyComparator.SINGLETON.compare(obj1, obj2);
  }

  public Object next()
  {
    if(nextFirst != null && nextSecond != null)
    {
      // Example: first 1, 3 and second 2, 3 give 1, 2, 3, with the two equal 3s merged into one.
      int result = compare(nextFirst,nextSecond);
      if(result<0)
      {
        current = nextFirst;
        nextFirst = next(first);
      }
      else if(result >0)
      {
        current = nextSecond;
        nextSecond = next(second);
      }
      else
      {
        current = nextSecond;
        nextSecond = next(second);
        nextFirst = next(first);
      }
    }
    else if (nextFirst != null)
    {
      // Once one side is exhausted, the other is drained as it is, without comparisons.
      current = nextFirst;
      nextFirst = next(first);
    }
    else if (nextSecond != null)
    {
      current = nextSecond;
      nextSecond = next(second);
    }
    else
    {
      current = null;
    }
    return current;
  }
  public Object current()
  {
    return current;
  }

  public Visitor getAnother()
  {
    // The copy pulls fresh heads from copies of both sources.
    return new UnionVisitor(first.getAnother(),second.getAnother(),comparer);
  }

  public Object clone()
  {
    return getAnother();
  }

  public boolean hasNext()
  {
    return nextFirst != null || nextSecond != null;
  }

  public int size()
  {
    return -1;
  }

}
