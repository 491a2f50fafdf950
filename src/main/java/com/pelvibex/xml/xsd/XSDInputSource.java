/*
 * Wraps an already built XSModel as a SAX InputSource, readable back through getXSModel.
 */
package com.pelvibex.xml.xsd;

import org.apache.xerces.xs.XSModel;
import org.xml.sax.InputSource;

public class XSDInputSource extends InputSource {
	protected XSModel xsModel;
	
	public XSDInputSource(XSModel xsModel) {
		this.xsModel = xsModel;
	}
	
	public XSModel getXSModel() {
		return xsModel;
	}
	
}
