/*
 * Turns an object into a prefixed qualified name. It first gets the object's Clark-notation name
 * from the wrapped convertor, then asks the namespace support to map that name to a prefixed form.
 */
package com.pelvibex.xml.infoset;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.XNamespaceSupport;

public class QNameConvertor implements StringConvertor {
  XNamespaceSupport nsSupport;
  StringConvertor clarkNameConvertor;

  public QNameConvertor(StringConvertor clarkNameConvertor, XNamespaceSupport nsSupport) {
    this.clarkNameConvertor = clarkNameConvertor;
    this.nsSupport = nsSupport;
  }

  public String toString(Object o) {
    return nsSupport.getQName(clarkNameConvertor.toString(o));
  }

  public XNamespaceSupport getNamespaceSupport() {
    return nsSupport;
  }

  public StringConvertor getClarkNameConvertor() {
    return clarkNameConvertor;
  }
}
