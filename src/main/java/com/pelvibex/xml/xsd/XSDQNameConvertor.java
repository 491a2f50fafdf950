/*
 * Renders element declarations as "<prefix:name>" and attribute uses as "@prefix:name", looking up
 * the prefix for the declaration's namespace in the supplied NamespaceSupport. A null namespace is
 * looked up as "". A missing or empty prefix drops the "prefix:" part, giving for example "<name>"
 * or "@name".
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.string.StringConvertor;

import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSElementDeclaration;
import org.xml.sax.helpers.NamespaceSupport;

public class XSDQNameConvertor extends XSDStringConvertor implements StringConvertor {
	/**
	 * This is read at every call, so prefixes follow the context current at that moment.
	 */
	private NamespaceSupport nsSupport;
	
	public XSDQNameConvertor(NamespaceSupport nsSupport) {
		this.nsSupport = nsSupport;
	}
	
	public Object dispatch(XSElementDeclaration elementDeclaration) {
		String namespace = elementDeclaration.getNamespace() != null ? elementDeclaration.getNamespace() : "";
		String s = nsSupport.getPrefix(namespace);
		if(s == null || s.length() <= 0)
			return new StringBuffer().append('<').append(elementDeclaration.getName()).append('>').toString();
		else
			return new StringBuffer().append('<').append(s).append(':').append(elementDeclaration.getName()).append('>').toString();
	}

	public Object dispatch(XSAttributeUse xsAttributeUse) {
		String namespace = xsAttributeUse.getAttrDeclaration().getNamespace() != null ? xsAttributeUse.getAttrDeclaration().getNamespace() : "";
		String s = nsSupport.getPrefix(namespace);
		if(s == null || s.length() <= 0)
			return new StringBuffer().append('@').append(xsAttributeUse.getAttrDeclaration().getName()).toString();
		else
			return new StringBuffer().append('@').append(s).append(':').append(xsAttributeUse.getAttrDeclaration().getName()).toString();
	}
}
