package com.pelvibex.xml.xsd.filter;

import com.pelvibex.tree.filter.Filter;

import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;

/**
 * Provides a filter to include only those objects relevant to XML navigation.
 */
public class XSDXMLFilter implements Filter
{
    /**
     * The <code>XSDXMLFilter</code> singleton instance.
     */
    private static final XSDXMLFilter SINGLETON = new XSDXMLFilter();

    /**
     * Returns the singleton instance of <code>XSDXMLFilter</code>.
     * @return the singleton instance of <code>XSDXMLFilter</code>.
     */
    public static XSDXMLFilter getInstance()
    {
        return SINGLETON;
    }

    public boolean accept(Object object)
    {
        // Only the model, element declarations and attribute uses pass, which are the objects
        // XSDXMLInfoSet maps to document, element and attribute nodes.
        return (object instanceof XSModel) || (object instanceof XSElementDeclaration) || (object instanceof XSAttributeUse);
    }
}
