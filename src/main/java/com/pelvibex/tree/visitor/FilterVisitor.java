/*
 * Passes through only the elements of a base visitor that the filter accepts, pulling and
 * discarding rejected elements inside next.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.tree.filter.Filter;

public class FilterVisitor implements Visitor
{
  protected Visitor baseVisitor;
  protected Filter filter;
  public FilterVisitor ( Visitor baseVisitor, Filter filter)
  {
    this.baseVisitor = baseVisitor;
    this.filter = filter;
  }

  public Object next()
  {
    Object obj = null;
    // The loop stops at the first accepted element or at the base's null end, so a filter that
    // rejects everything drains the base in one call.
    for(; ((obj=baseVisitor.next()) != null) &&
                            !filter.accept(obj) ;)
    {
    }
    return obj;
  }
  public Object current()
  {
    return baseVisitor.current();
  }

  public Visitor getAnother()
  {
    return new FilterVisitor(baseVisitor.getAnother(),filter);
  }

  public Object clone()
  {
    return getAnother();
  }
}
