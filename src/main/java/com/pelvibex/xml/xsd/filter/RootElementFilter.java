package com.pelvibex.xml.xsd.filter;

import com.pelvibex.tree.filter.Filter;

import org.apache.xerces.xs.XSElementDeclaration;

/**
 * Filters all element declarations except for the given root element.
 * @see XSElementDeclaration
 */
public class RootElementFilter implements Filter
{
    /**
     * The name of the root element.
     */
    private String rootElementName;

    /**
     * Constructs an <code>RootElementFilter</code> that accepts the specified root element.
     * @param rootElementName The root element to be accepted
     */
    public RootElementFilter(String rootElementName)
    {
        this.rootElementName = rootElementName;
    }

    public boolean accept(Object object)
    {
        // Unlike the other filters here, this one rejects objects it does not recognise. Only
        // element declarations named rootElementName pass.
        if(object instanceof XSElementDeclaration)
        {
            XSElementDeclaration ci = (XSElementDeclaration) object;
            return ci.getName().equals(rootElementName);
        }
        return false;
    }

}
