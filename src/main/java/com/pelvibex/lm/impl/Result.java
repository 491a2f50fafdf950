package com.pelvibex.lm.impl;

/**
 * This class holds and returns the result when querying the repository of restrictions.
 */
class Result {
  /**
   * Both values are public and mutable after construction.
   */
  public int n1;
  public int n2;

  Result( int n1, int n2 )
  {
    this.n1 = n1;
    this.n2 = n2;
  }
}
