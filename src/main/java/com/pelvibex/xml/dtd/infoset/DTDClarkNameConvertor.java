/*
 * Turns DTD model objects into name strings: strings pass through, elements and attributes give
 * their names, and a DTDName gives its value. The Object overload routes to protected typed
 * overloads, which a subclass can override to change one kind alone; one shared instance comes
 * from getInstance.
 */
package com.pelvibex.xml.dtd.infoset;

import com.pelvibex.tree.string.StringConvertor;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDName;

/**
 * Returns the Qualified Name of DTDAttribute and DTD Elements.
 */

public class DTDClarkNameConvertor implements StringConvertor {
    private static final DTDClarkNameConvertor SINGLETON = new DTDClarkNameConvertor();
    public static DTDClarkNameConvertor getInstance() {
        return SINGLETON;
    }

    public String toString(Object obj) {
        if(obj instanceof String)
            return (String)obj;

        if(obj instanceof DTDElement) {
            return toString((DTDElement)obj);
        }
        if(obj instanceof DTDName) {
            return toString((DTDName)obj);
        }
        if (obj instanceof DTDAttribute)
            return toString((DTDAttribute)obj);

        // Any other type yields null, which callers must handle.
        return null;
    }

    protected String toString(DTDElement element) {
        return element.getName();
    }

    protected String toString(DTDName name) {
        return name.getValue();
    }

    protected String toString(DTDAttribute attribute) {
        return attribute.getName();
    }
}
