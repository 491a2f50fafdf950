package com.pelvibex.tree.visitor;

public interface Visitor extends Cloneable
{
  /**
   *  returns the next element in the sequence starting with the first (as opposed to iterators start with an iterator stepped back)
   *  returns null when there are no more elements left
   */
  public Object next();

  /**
   *  Returns the current element in the sequence.
   */
  public Object current();

  /**
   * A visitor over the same sequence, positioned at its start.
   */
  public Visitor getAnother();

  /**
   * Implementations here return getAnother(), which does not keep the current position.
   */
  public Object clone();
}
