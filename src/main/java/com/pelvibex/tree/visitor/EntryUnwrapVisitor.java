/*
 * Wraps a visitor of Map.Entry objects and returns each entry's value, or its key when constructed
 * with returnValues false; LookAheadVisitorEnumeration supplies the look-ahead.
 */
package com.pelvibex.tree.visitor;

import java.util.Map;

public class EntryUnwrapVisitor extends LookAheadVisitorEnumeration
{
  private boolean returnValues=true;

  public EntryUnwrapVisitor(Visitor src)
  {
    super(src);
  }
  public EntryUnwrapVisitor(Visitor src,boolean returnValues)
  {
    super(src);
    this.returnValues = returnValues;
  }

  private Object unwrap(Object obj)
  {
    Map.Entry m = (Map.Entry)obj;
    // A null entry, which marks the end of the sequence, passes through as null.
    return m!=null? (returnValues?m.getValue(): m.getKey()) : null;
  }
  public Object next()
  {
    return unwrap(super.next());
  }
  public Object current()
  {
    return unwrap(super.current());
  }
}
