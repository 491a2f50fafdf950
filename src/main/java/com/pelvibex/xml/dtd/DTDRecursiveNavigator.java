/*
 * Expands element-name references in content models by looking each name up in the DTD this
 * navigator holds.
 */
package com.pelvibex.xml.dtd;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDName;

public class DTDRecursiveNavigator extends DTDNavigator{
    protected DTD dtd;
    protected DTDRecursiveNavigator(){}

    public DTDRecursiveNavigator(DTD dtd){
	setDTD(dtd);
    }

    public void setDTD(DTD dtd){
	this.dtd = dtd;
    }

    public DTD getDTD(){
	return dtd;
    }

    protected Object dispatch(DTDName o){
	// A declared name is routed as its DTDElement. An undeclared name keeps the plain cardinality
	// child.
	Object node = dtd.elements.get(o.value);

	if(node != null){
	    return super.dispatch(node);
	}
	else{
	    return super.dispatch(o);
	}
    }
}
