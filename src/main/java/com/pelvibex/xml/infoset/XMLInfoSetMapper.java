/*
 * Classifies arbitrary objects into DOM node types using one filter per type. As a Dispatcher it
 * returns the type as an Integer, or -1. As a Filter it accepts any object some type filter
 * accepts, which lets XMLInfoSetNavigator hide unmapped children.
 */
package com.pelvibex.xml.infoset;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.filter.AllFilter;
import com.pelvibex.tree.filter.Filter;

public final class XMLInfoSetMapper implements Dispatcher, Filter{
  private Filter[] filters;

  public XMLInfoSetMapper(){
    // one filter per node type, types 1..12
    filters=new Filter[12];
  }

  public void mapFilter(Filter filter, int nodeType){
    filters[nodeType-1]=filter;
  }

  /**
   * Filters are tried in ascending type order and the first one that accepts wins. If both the
   * element filter (1) and the text filter (3) accept a node, the result is 1.
   */
  public Object dispatch(Object node) {
    for(int i=0;i<12;i++)
      if(filters[i]!=null){
        if(filters[i].accept(node))
          return new Integer(i+1);
      }

    return new Integer(-1);
  }

  public int getNodeType(Object node){
    return ((Integer)dispatch(node)).intValue();
  }

  public Filter getFilter(int type){
    // Callers always get a filter, never null. An unmapped type yields one that rejects
    // everything.
    return filters[type-1]!=null ? filters[type-1] : AllFilter.REJECT_ALL_FILTER;
  }

  public boolean accept(Object o) {
    return getNodeType(o)!=-1;
  }
}
