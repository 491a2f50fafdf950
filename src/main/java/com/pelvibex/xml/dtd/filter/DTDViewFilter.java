/*
 * Decides which DTD model objects show in a view: declarations, cardinals, comments, entities,
 * attribute lists and processing instructions are hidden, and so is any container with at most one
 * item. The filter has no state, so one shared instance is handed out by getInstance.
 */
package com.pelvibex.xml.dtd.filter;

import com.pelvibex.tree.filter.Filter;
import com.wutka.dtd.DTDAttlist;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDComment;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDEntity;
import com.wutka.dtd.DTDProcessingInstruction;

/**
 * {@exclude} 
 */
public class DTDViewFilter implements Filter{

    private static DTDViewFilter SINGLETON = new DTDViewFilter();

    public static DTDViewFilter getInstance() {
        return SINGLETON;
    }

    public boolean accept(Object obj) {
        if(obj instanceof DTDDecl ||
                obj instanceof DTDCardinal ||
                obj instanceof DTDComment ||
                obj instanceof DTDEntity ||
                obj instanceof DTDAttlist ||
                obj instanceof DTDProcessingInstruction)
            return false;

        // A container holding zero or one item is dropped, while one holding two items passes.
        if((obj instanceof DTDContainer) &&
                ((DTDContainer)obj).getItemsVec().size() <= 1)
            return false;

        return true;
    }
}
