package com.pelvibex.xml.xsd.filter;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.util.RandomUtil;

import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSConstants;

/**
 * Filters <code>XSAttributeUse</code> depending on 
 * constraint type and required.
 * @see XSAttributeUse
 */
public class RandomAttributeFilter implements Filter
{
    /**
     * <code>Boolean</code> flag to represent whether optional attributes should be populated.
     */
    public Boolean acceptOptionalAttributes = Boolean.TRUE;
    /**
     * <code>Boolean</code> flag to represent whether fixed value attributes should be populated.
     */
    public Boolean acceptFixedAttributes = Boolean.TRUE;
    /**
     * <code>Boolean</code> flag to represent whether default value attributes should be populated.
     */
    public Boolean acceptDefaultAttributes = Boolean.TRUE;

    /**
     * Constructs a <code>RandomAttributeFilter</code> using the options to be generated.
     * @param generateDefaultAttributes flag to represent whether to populate defaults
     * @param generateFixedAttributes flag to represent whether to populate fixed
     * @param generateOptionalAttributes flag to represent whether to populate optionals
     */
    public RandomAttributeFilter(Boolean generateDefaultAttributes, Boolean generateFixedAttributes, Boolean generateOptionalAttributes)
    {
        this.acceptDefaultAttributes = generateDefaultAttributes;
        this.acceptFixedAttributes = generateFixedAttributes;
        this.acceptOptionalAttributes = generateOptionalAttributes;
    }

    /**
     * Only XSAttributeUse objects go through the random checks; every other object is accepted.
     */
    public boolean accept(Object object)
    {
        if(object instanceof XSAttributeUse)
        {
            return accept((XSAttributeUse) object);
        }
        return true;
    }

    /**
     * Checks whether the specified <code>XSAttributeUse</code> is to be used or not.
     * @param attributeUse The attribute to be tested
     * @return <code>true</code> if it is to included, otherwise <code>false</code>
     * is returned.
     */
    public boolean accept(XSAttributeUse attributeUse)
    {
        // The checks are independent and the fixed and default cases exclude each other. An
        // optional fixed or default attribute must therefore pass two draws to be kept. A required
        // attribute with no constraint is always kept.
        short constraintType = attributeUse.getConstraintType();
        if( constraintType == XSConstants.VC_FIXED)
        {
            if(!RandomUtil.randomBoolean(acceptFixedAttributes))
            {
                return false;
            }
        }
        if(constraintType == XSConstants.VC_DEFAULT)
        {
            if(! RandomUtil.randomBoolean(acceptDefaultAttributes))
            {
                return false;
            }
        }
        if(!attributeUse.getRequired())
        {
            if(!RandomUtil.randomBoolean(acceptOptionalAttributes))
            {
                return false;
            }
        }
        return true;
    }
}
