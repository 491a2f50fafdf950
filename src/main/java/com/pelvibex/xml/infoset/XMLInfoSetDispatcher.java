package com.pelvibex.xml.infoset;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;

/**
 * Maps DOM node types 1 to 12 to walker tasks. dispatch asks the infoset mapper for a node's type
 * and returns the mapped task. If the type is -1 or has no task, it falls back to
 * DefaultDispatcher, where setDefaultTask applies.
 */
public class XMLInfoSetDispatcher extends DefaultDispatcher {
  private Object[] tasks;
  private XMLInfoSetMapper infoset;

  public XMLInfoSetDispatcher(XMLInfoSetMapper infoset){
    // one slot per node type, types 1..12
    tasks=new Object[12];

    this.infoset = infoset;
  }

  public void mapNodeType(int nodeType, Object task){
    // nodeType must be between 1 and 12. Anything else indexes outside the array.
    tasks[nodeType-1]=task;
  }

  public Object dispatch(Object node) {
    int nodeType=infoset.getNodeType(node);
    Object task=null;
    if(nodeType!=-1)
      task=tasks[nodeType-1];

    return task!=null?task:super.dispatch(node);
  }

  public int getNodeType(Object node){
    return infoset.getNodeType(node);
  }

  public boolean accept(Object o) {
    return getNodeType(o)!=-1;
  }
}
