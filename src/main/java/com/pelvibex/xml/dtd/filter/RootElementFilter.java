package com.pelvibex.xml.dtd.filter;

import com.pelvibex.tree.filter.Filter;
import com.wutka.dtd.DTDElement;

/**@exclude
 * Accepts element nodes whose name matches with name of the root element
 * specified.
 */

public class RootElementFilter implements Filter{
    private String rootElementName;

    public RootElementFilter(String roleElemName) {
        rootElementName = roleElemName;
    }

    /**
     * Only an element whose name equals the given name passes, and every other node is rejected. A
     * null name matches no element.
     */
    public boolean accept(Object obj) {
        if(obj instanceof  DTDElement)
            return ((DTDElement)obj).getName().equals(rootElementName);
        return false;
    }
}
