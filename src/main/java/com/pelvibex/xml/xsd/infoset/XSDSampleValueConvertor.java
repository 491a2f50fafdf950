package com.pelvibex.xml.xsd.infoset;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.xsd.XSDUtil;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

/**
 * Represents a <code>StringConvertor</code> that generates a sample xml value for
 * an <code>XSAttributeUse</code> or <code>XSSimpleTypeDefinition</code> object.
 * @see XSAttributeUse
 * @see XSSimpleTypeDefinition
 */
public class XSDSampleValueConvertor implements StringConvertor
{
    /**
     * <code>boolean</code> flag to represent whether the attributes are to be populated or not.
     */
    private boolean fillAttributes ;

    /**
     * Constructs an <code>XSDSampleValueConvertor</code> with the specified flag for filling attributes.
     * @param fillAttributes flag to represent whether the attributes are to be populated or not.
     */
    public XSDSampleValueConvertor(boolean fillAttributes)
    {
        this.fillAttributes = fillAttributes;
    }

    public String toString(XSAttributeUse xsAttributeUse)
    {
        // Fixed and default attributes always return their constraint value, whatever
        // fillAttributes says. Only unconstrained attributes get a generated sample or an empty
        // string.
        if(xsAttributeUse.getConstraintType() == XSConstants.VC_NONE)
        {
            if(!fillAttributes)
            {
                return "";
            }
            XSAttributeDeclaration attrDeclaration = xsAttributeUse.getAttrDeclaration();
            return XSDUtil.generateSampleValue(attrDeclaration.getName(), attrDeclaration.getTypeDefinition());
        }
        return xsAttributeUse.getConstraintValue();
    }

    public String toString(Object object)
    {
        if(object instanceof XSAttributeUse)
        {
            return toString((XSAttributeUse) object);
        }
        if(object instanceof XSSimpleTypeDefinition)
        {
            // A bare simple type has no declaration name, so "string" is passed in its place.
            return XSDUtil.generateSampleValue("string", (XSSimpleTypeDefinition) object);
        }
        // Strings pass through unchanged, such as the sample values the navigator produces for
        // simple-typed elements.
        if(object instanceof String)
        {
            return (String) object;
        }
        // Any other object has no sample value.
        return null;
    }
}
