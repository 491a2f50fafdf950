/*
 * Static helpers that drain a visitor into a collection, pass its elements to a dispatcher, find
 * an element's position, or count its elements. Each helper consumes the visitor it is given and
 * leaves it at its end.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.tree.dispatcher.Dispatcher;

import java.util.ArrayList;
import java.util.Collection;

public class VisitorUtil
{
  public static Collection toCollection(Visitor v,Collection collection)
  {
    // A null collection is replaced by a new ArrayList.
    if(collection==null)
      collection = new ArrayList();
    Object obj ;
    while((obj = v.next())!=null)
      collection.add(obj);
    return collection;
  }


  public static final ArrayList toCollection(Visitor v)
  {
    return (ArrayList)toCollection(v,new ArrayList());
  }

  public static void iterate(Visitor visitor,Dispatcher dispatcher)
    throws Exception
  {
    Object obj=null;
    while((obj = visitor.next())!=null)
      dispatcher.dispatch(obj);
  }

  public static int indexOf(Visitor visitor, Object obj2)
  {
    int i=-1;
    for(Object obj1;(obj1 = visitor.next())!=null ;)
    {
      i++;
      // Matching is by identity, not equals; positions count from 0, so the third element gives 2.
      if(obj1 == obj2)
        return i;
    }
    return -1;
  }

  public static int size(Visitor visitor)
  {
    int size=-1;
    if(visitor instanceof LookAheadVisitor)
      size = ((LookAheadVisitor)visitor).size();
    // -1 from size() means unknown, so both that case and a visitor without look-ahead fall back
    // to counting by draining.
    if(size==-1)
    {
      size=0;
      while (visitor.next() != null)
      {
        size++;
      }
    }
    return size;
  }
}
