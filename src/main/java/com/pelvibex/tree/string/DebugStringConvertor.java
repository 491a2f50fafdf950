/*
 * Wraps another StringConvertor; when its result is null or only whitespace, it prints that result
 * to standard error and returns a marker string naming the object's class instead.
 */
package com.pelvibex.tree.string;

public class DebugStringConvertor implements StringConvertor
{
  
  StringConvertor delegate;

  public DebugStringConvertor(StringConvertor delegate)
  {
    this.delegate=delegate;    
  }
  public String toString(Object obj)
  {
    String result = delegate.toString(obj);
    if(result==null || result.trim().length()==0)
    {
    
      System.err.println ("result:"+result);
      result = "VERIFY ME!!! :"+obj.getClass();
    }
    return result;
  }
}
