package com.pelvibex.xml.xsd.filter;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.util.Util;

import org.apache.xerces.xs.XSNamespaceItem;

/**
 * Filters <code>XSNamespaceItem</code> with a specified schema namespace.
 */
public class NamespaceItemFilter implements Filter
{
    /**
     * namespaceToBeAccepted is accepted all others rejected
     */
    private String namespaceToBeAccepted = null;

    /**
     * Constructs an <code>NamespaceItemFilter</code> that accepts only the specified namespace.
     * @param namespaceToBeAccepted namespace to be filtered
     */
    public NamespaceItemFilter(String namespaceToBeAccepted)
    {
        this.namespaceToBeAccepted = namespaceToBeAccepted;
    }

    public boolean accept(Object object)
    {
        try
        {
            // Objects that are not an XSNamespaceItem fail this cast and are accepted, so only
            // namespace items can ever be rejected.
            XSNamespaceItem ci = (XSNamespaceItem) object;
            // A namespace item passes only when its schema namespace matches the configured one.
            return Util.equals(namespaceToBeAccepted, ci.getSchemaNamespace());
        }
        catch(ClassCastException e) {return true;}
    }

}
