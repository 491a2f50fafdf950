package com.pelvibex.tree.visitor;

/**
 * A Visitor that can report whether elements remain without consuming one.
 */
public interface LookAheadVisitor extends Visitor
{
  /**
   *  return true if the sequence has one or more elements left.
   *  e.g after it reaches the end, another call to hasNext() will always return false
   */
  public boolean hasNext();

  /**
   *  returns the number of elements.  If size cannot be checked in O(1), then this method may return -1
   */
  public int size();


}
