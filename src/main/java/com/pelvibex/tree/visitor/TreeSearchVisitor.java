/*
 * Searches a tree through a Walker and keeps in path a stack of the nodes from the top of the walk
 * down to the node reached last. walkerNext steps the walker, calls addBreakPoint for each node it
 * returns and pushes that node. When the walker returns null at a break point, walkerNext resumes
 * and pops. next keeps stepping until the search filter matches, on the node or on the whole path
 * list, and returns the node or a TreePath built from the stack. When a skip filter is set and
 * matches a node, walker.skip is called after the node is pushed.
 */
package com.pelvibex.tree.visitor;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.walker.Walker;

import java.util.Stack;

import javax.swing.tree.TreePath;

public class TreeSearchVisitor implements Visitor
{
  Walker walker;
  Filter searchFilter;
  Filter skipFilter;
  Stack path = new Stack();
  boolean searchFilterAcceptsList;
  boolean skipFilterAcceptsList;
  boolean returnTreePaths;

  public TreeSearchVisitor (Filter searchFilter,
                            boolean searchFilterAcceptsList,Walker walker,
                            Filter skipFilter, boolean skipFilterAcceptsList,boolean returnTreePaths)
  {
    this.returnTreePaths = returnTreePaths;
    this.searchFilter=searchFilter;
    this.searchFilterAcceptsList=searchFilterAcceptsList;
    this.skipFilter = skipFilter;
    this.skipFilterAcceptsList = skipFilterAcceptsList;
    this.walker = walker;
  }

  private boolean found(Object obj)
  {
    // With searchFilterAcceptsList set, the filter receives the whole stack, which is a
    // java.util.List, so it can match on ancestry and not just on the node.
    return searchFilterAcceptsList ? searchFilter.accept(path) : searchFilter.accept(obj);
  }

  private boolean skip(Object obj)
  {
    if (skipFilter==null)
    {
        return false;
    }
    return (skipFilterAcceptsList?skipFilter.accept (path):skipFilter.accept (obj));
  }

  protected Object walkerNext()
  {
    Object obj;
    for(;;)
    {
      if((obj = walker.next())!=null)
      {
        //obj was a child of obj() and hence needs to be added breakpoint at parent
        walker.addBreakPoint();
        path.push(obj);
        if(skip(obj))
          walker.skip();
        return obj;
      }
      else
      {
        // A null away from a break point ends the whole walk; at a break point the stack is popped
        // and the loop tries again one level higher.
        if(!walker.isBreakPoint())
          return null;
        walker.resume();//a breakpoint has been reached, now we go upwards.
        path.pop();
      }
    }
  }
  public Object next()
  {
    Object result;
    while((result = walkerNext ()) != null && !found(result))
      ;
    if (result == null)
    {
        return null;
    }
    // path.toArray copies the stack, so later steps do not change the returned TreePath.
    return returnTreePaths ? (Object)new TreePath(path.toArray()) : result;
  }
  public Object current()
  {
    if(path.size()==0)
      return null;
    // current never steps the walker; it reads the top of path or wraps a copy of the whole stack.
    return returnTreePaths?new TreePath(path.toArray()): path.get(path.size()-1);
  }
  public TreePath getCurrentPath()
  {
    return new TreePath(path.toArray());
  }
  public Visitor getAnother()
  {
    return new TreeSearchVisitor(searchFilter,searchFilterAcceptsList,(Walker)walker.getAnother(),skipFilter,skipFilterAcceptsList,returnTreePaths);
  }
  public Object clone()
  {
    return getAnother();
  }

}
