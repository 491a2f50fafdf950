/*
 * A SAX InputSource that carries an in-memory object model instead of a stream, so ObjectXMLReader
 * can walk it.
 */
package com.pelvibex.xml.infoset;

import org.xml.sax.InputSource;

public class ObjectInputSource extends InputSource {
  protected Object model;

  public ObjectInputSource(Object model){
    this.model=model;
  }

  public ObjectInputSource(String systemId, Object model) {
    this.setSystemId(systemId);
    this.model=model;
  }

  public Object getModel() {
    return model;
  }
}
