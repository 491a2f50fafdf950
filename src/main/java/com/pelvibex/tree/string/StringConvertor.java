package com.pelvibex.tree.string;

/**
 * Strategy for turning an object into text; DebugStringConvertor wraps one of these.
 */
public interface StringConvertor
{
  /**
   *   Converts an object to a string
   */
  public String toString(Object obj);
}
