/*
 * Adapts a java.util.Collection to the visitor protocol through one Iterator created at
 * construction, and remembers the last element so that current() can repeat it. getAnother builds
 * a fresh iterator over the same collection, and size asks the collection directly. The static
 * helpers drain visitors into lists to build a reversed order, the elements two sequences share,
 * or what remains after some elements are removed.
 */
package com.pelvibex.tree.visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class CollectionVisitor implements LookAheadVisitor
{
  private Collection collection;
  private Iterator iter;
  private Object current = null;
  public CollectionVisitor (Collection c)
  {
    this.collection = c;
    iter = c.iterator();
  }
  public Object next()
  {
    return current = iter.hasNext() ? iter.next():null;
  }
  public Object current()
  {
    return current;
  }

  public Visitor getAnother()
  {
    return new CollectionVisitor(collection);
  }

  public Object clone()
  {
    return getAnother();
  }

  public boolean hasNext()
  {
    return iter.hasNext();
  }
  public int size()
  {
    return collection.size();
  }

  public Collection getCollection()
  {
    return collection;
  }
  
  public static Visitor createReverseVisitor(Visitor v)
  {
    LinkedList list = new LinkedList();
    // Adding each element at the head reverses the order: a, b, c becomes c, b, a.
    for(Object obj; (obj = v.next())!=null;)
      list.addFirst(obj);
    return new CollectionVisitor(list);
  }
  
  public static Visitor createIntersectionVisitor(
                        Visitor origSet,
                        Visitor newElements)
  {
    ArrayList origList = VisitorUtil.toCollection(origSet);
    ArrayList intersection = new ArrayList();
    Object obj;
    while ((obj = newElements.next())!=null)
    {
      // ArrayList.remove drops one equal element per call, so duplicates match one for one:
      // origSet a, a, b with newElements a, a, a yields a, a.
      if (origList.remove(obj))
      {
        intersection.add(obj);
      }
    }
    intersection.trimToSize();
    
    return new CollectionVisitor(intersection);
  }
  public static Visitor createDifferenceVisitor(
                            Visitor origSet,
                            Visitor removedElements)
  {
    ArrayList origList = VisitorUtil.toCollection(origSet);

    Object obj;
    // Each removed element cancels only its first equal occurrence in the original, and the
    // remaining elements keep their order.
    while((obj = removedElements.next())!=null)
      origList.remove(obj);
    origList.trimToSize();
    return new CollectionVisitor(origList);
  }
}
