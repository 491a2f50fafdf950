/*
 * Builds the XMLStructure for a DTD. It holds the parsed model, a root element name, three
 * navigators and three filters, and installs the navigator that matches the chosen filter. Filter
 * index 0 uses the inherited behaviour on raw nodes. Any other index wraps the view navigator in a
 * filter and a tree-path navigator, so roots are then TreePath objects.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.xml.XMLStructure;
import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.dtd.filter.DTDSequenceFilter;
import com.pelvibex.xml.dtd.filter.DTDViewFilter;
import com.pelvibex.xml.dtd.infoset.DTDXMLInfoSet;
import com.pelvibex.xml.dtd.infoset.DTDXMLInfoSetNavigator;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.wutka.dtd.DTD;

import java.io.File;
import java.io.IOException;

import javax.swing.tree.TreePath;

public class DTDXMLStructure extends XMLStructure {

    public DTDXMLStructure(String systemID,String rootElementClarkName) throws IOException {
	// The path is parsed before systemID is set, because the delegated constructor must run first.
	this(new XDTDParser(new File(systemID)).parse(true),rootElementClarkName);
	this.systemID = systemID;
    }

    public DTDXMLStructure(DTD dtd,String rootElementClarkName){
	this.model = dtd;
	this.rootElementClarkName = rootElementClarkName;
	this.filters = new Filter[]{null,DTDViewFilter.getInstance(),DTDXMLInfoSet.XML_INFO_SET};
	this.navigators = new Navigator[]{DTDNavigator.getInstance(),
					      new DTDXMLInfoSetNavigator(dtd,new SampleXMLOptions(rootElementClarkName)),
					      new DTDViewNavigator(dtd)};
	// This call must follow the filters and navigators assignments, since it reads both arrays.
	applyFilter(1);

	this.stringConvertor = DTDStringConvertor.getInstance();
	this.infoset = DTDXMLInfoSet.XML_INFO_SET;
	this.nsSupport = new XNamespaceSupport();
	this.clarkNameConvertor = stringConvertor;
    }

    public void applyFilter(int index){
        if(index != 0) {
            // Both non-zero filters wrap navigators[2], the view navigator. navigators[1] is what
            // getInfoSetNavigator returns.
            navigator = new FilterNavigator(navigators[2], filters[index]);
            navigator = new TreePathNavigator(navigator, new DTDSequenceFilter());
            filterIndex = index;
        } else {
            super.applyFilter(index);
        }
    }

    public Navigator getInfoSetNavigator(){
	return navigators[1];
    }

    public Object getRootElement(){
	if(rootElementClarkName == null){
	    // Wrapping in a TreePath when filterIndex is not 0 matches the TreePathNavigator installed
	    // by applyFilter. A name not declared in the DTD yields null.
	    return (filterIndex == 0)?model:new TreePath(model);
	} else{
	    Object obj = ((DTD)model).elements.get(rootElementClarkName);
	    if(obj == null)
		return null;
	    else{
		return (filterIndex == 0)?obj:new TreePath(obj);
	    }
	}
    }
}
