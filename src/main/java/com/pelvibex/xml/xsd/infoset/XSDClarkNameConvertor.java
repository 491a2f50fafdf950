package com.pelvibex.xml.xsd.infoset;

import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.xsd.XSDStringConvertor;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSElementDeclaration;

/**
 * Represents a <code>StringConvertor</code> that converts objects to Clark Names.
 * @see ClarkName
 */
public class XSDClarkNameConvertor extends XSDStringConvertor
{
    /**
     * <code>XSDClarkNameConvertor</code> singleton instance.
     */
    private static XSDClarkNameConvertor SINGLETON = new XSDClarkNameConvertor();

    /**
     * Returns the <code>XSDClarkNameConvertor</code> singleton instance.
     * @return the <code>XSDClarkNameConvertor</code> singleton instance.
     */
    public static XSDStringConvertor getInstance()
    {
        return SINGLETON;
    }

    public Object dispatch(XSElementDeclaration xsElementDeclaration)
    {
        // Built from both namespace and local name, so same-named elements in different namespaces
        // give different names.
        return ClarkName.toClarkName(xsElementDeclaration.getNamespace(), xsElementDeclaration.getName());
    }

    public Object dispatch(XSAttributeUse xsAttributeUse)
    {
        // An attribute use has no name of its own, so the name and namespace come from its
        // attribute declaration.
        XSAttributeDeclaration declaration = xsAttributeUse.getAttrDeclaration();
        return ClarkName.toClarkName(declaration.getNamespace(), declaration.getName());
    }

}
