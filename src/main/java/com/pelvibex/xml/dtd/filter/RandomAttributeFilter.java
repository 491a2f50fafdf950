/*
 * Randomly drops DTD attributes by declaration kind, with one Boolean setting each for FIXED,
 * VALUE and IMPLIED declarations. The result of RandomUtil.randomBoolean on the matching setting
 * decides each call, so the same attribute can pass once and be dropped the next time.
 */
package com.pelvibex.xml.dtd.filter;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.util.RandomUtil;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDDecl;

/**@exclude
 * Filter class to attribute nodes based on the #FIXED, #DEFAULT and #IMPLIED properties
 * with the proabability based on either 'Fixed Attributes', 'Optional Attributes' or
 *  'Default Attributes'.
 */

public class RandomAttributeFilter implements Filter {
    public Boolean acceptOptionalAttributes = Boolean.TRUE;
    public Boolean acceptFixedAttributes = Boolean.TRUE;
    public Boolean acceptDefaultAttributes = Boolean.TRUE;


    public RandomAttributeFilter(Boolean acceptDefaultAttributes,Boolean acceptFixedAttributes, Boolean acceptOptionalAttributes) {
        this.acceptDefaultAttributes = acceptDefaultAttributes;
        this.acceptFixedAttributes = acceptFixedAttributes;
        this.acceptOptionalAttributes = acceptOptionalAttributes;
    }

    /**
     * Routes attributes to the typed overload; any other object is always accepted.
     */
    public boolean accept(Object attr) {
      if(attr instanceof DTDAttribute)
         return accept((DTDAttribute)attr);
      else
          return true;
    }

    public boolean accept(DTDAttribute attr) {
        DTDDecl decl = attr.decl;
        // At most one of the three checks matches a given declaration; kinds not checked here,
        // such as REQUIRED, are always kept.
        if(decl.equals(DTDDecl.FIXED) && !RandomUtil.randomBoolean(acceptFixedAttributes))
            return false;

        // VALUE declarations, those carrying a default value, are governed by
        // acceptDefaultAttributes.
        if(decl.equals(DTDDecl.VALUE) && !RandomUtil.randomBoolean(acceptDefaultAttributes))
            return false;

        if(decl.equals(DTDDecl.IMPLIED) && !RandomUtil.randomBoolean(acceptOptionalAttributes))
            return false;

        return true;
    }
}
