/*
 * Walks a key visitor and a value visitor in step and returns, one per call, the values whose key
 * equals obj, so keys that appear several times give several values.
 */
package com.pelvibex.tree.visitor;

public class MapVisitor implements Visitor
{
  Visitor keys,values;
  Object obj;
  Object current;
  public MapVisitor(Object obj, Visitor keys, Visitor values)
  {
    this.obj = obj;
    this.keys =keys;
    this.values = values;
  }

  public Object next()
  {
    Object key;
    while((key = keys.next())!=null)
    {
      // The value is pulled for every key, matching or not, which keeps both sequences aligned.
      Object value = values.next();
      if(key.equals(obj))
        return (current=value);
    }
    return (current =null);
  }

  public Object current()
  {
    return current;
  }

  public Visitor getAnother()
  {
    return new MapVisitor(obj,keys.getAnother(),values.getAnother());
  }

  public Object clone()
  {
    return getAnother();
  }
}
