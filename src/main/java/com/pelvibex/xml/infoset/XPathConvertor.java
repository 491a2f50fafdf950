package com.pelvibex.xml.infoset;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.XNamespaceSupport;

import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

/**
 * Builds an XPath-like location string from a TreePath of model nodes. It starts at the last
 * component, prepends one step per ancestor up to the root, and uses QNameConvertor for element
 * and attribute names.
 */
public class XPathConvertor implements StringConvertor{
  protected XMLInfoSetMapper infoset;
  protected QNameConvertor qnameConvertor;

  public XPathConvertor(XMLInfoSetMapper infoset, XNamespaceSupport nsSupport, StringConvertor clarkNameConvertor) {
    this(infoset, new QNameConvertor(clarkNameConvertor, nsSupport));
  }

  public XPathConvertor(XMLInfoSetMapper infoset, QNameConvertor qnameConvertor) {
    this.infoset = infoset;
    this.qnameConvertor = qnameConvertor;
  }

  public XNamespaceSupport getNamespaceSupport(){
      return qnameConvertor.nsSupport;
  }

  public StringConvertor getClarkNamespaceSupport(){
      return qnameConvertor.clarkNameConvertor;
  }

  public String toString(Object o) {
    // The argument must be a TreePath, or a ClassCastException follows. The result is null when
    // the last node is not a mapped type.
    TreePath path=(TreePath)o;

    // if accepted by infoset, process
    if(!infoset.accept(path.getLastPathComponent()))
      return null;

    StringBuffer sb=new StringBuffer();
    // Steps are prepended leaf first. For a document, element a and attribute b, the string grows
    // as "@b", then "a/@b", then "/a/@b". Types not handled here, such as comments, add nothing.
    while(path!=null){
      Object node=path.getLastPathComponent();

      switch(infoset.getNodeType(node)){
        case Node.ATTRIBUTE_NODE:
          String aname=qnameConvertor.toString(node);
          if(sb.length()==0)
            sb.insert(0, '@'+aname);
          else
            sb.insert(0, '@'+aname+'/');
          break;
        case Node.ELEMENT_NODE:
          String ename=qnameConvertor.toString(node);
          if(sb.length()==0)
            sb.insert(0, ename);
          else
            sb.insert(0, ename+'/');
          break;
        case Node.DOCUMENT_NODE:
          sb.insert(0, "/");
          break;
        case Node.TEXT_NODE:
        // CDATA sections and text nodes both map to the same text() step.
        case Node.CDATA_SECTION_NODE:
          sb.insert(0, "text()");
          break;
      }
      path=path.getParentPath();
    }

    return sb.toString();
  }

}
