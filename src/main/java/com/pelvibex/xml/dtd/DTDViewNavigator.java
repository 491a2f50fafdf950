/*
 * Hides the children of mixed content with at most one item, such as a bare (#PCDATA), in the
 * element view.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.tree.visitor.EmptyVisitor;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDMixed;

public class DTDViewNavigator extends DTDRecursiveNavigator{

    public DTDViewNavigator(DTD dtd){
	super(dtd);
    }

    protected Object dispatch(DTDMixed o){
	if(o.getItemsVec().size() > 1)
	    return super.dispatch(o);
	else{
	    return EmptyVisitor.getInstance();
	}
    }
}
