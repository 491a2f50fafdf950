/*
 * Holds one shared XMLInfoSetMapper that classifies DTD model objects as XML infoset node kinds.
 * The DTD maps to a document node, elements and element-name references to element nodes,
 * attributes to attribute nodes, and PCDATA names or items to text nodes. The static block runs
 * after both filter fields are set, because static initializers run in textual order.
 */
package com.pelvibex.xml.dtd.infoset;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.filter.InstanceFilter;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDPCData;
import org.w3c.dom.Node;

public class DTDXMLInfoSet {
    public static XMLInfoSetMapper XML_INFO_SET = new XMLInfoSetMapper();

    //Note: We have to remove EMPTY and PCDATA since these values
    //always have wUtka DTDName objects.
    private static Filter ELEMENT_NODE_FILTER = new com.pelvibex.tree.filter.Filter() {
        public boolean accept(Object obj) {
            if(obj  instanceof DTDElement)
                return true;
            else if(obj instanceof DTDName) {
                DTDName name = (DTDName)obj;
                // ANY is a content keyword like #PCDATA and EMPTY, so it is excluded too; #PCDATA
                // is instead claimed by the text filter below.
                return !name.getValue().equals("#PCDATA")&&
                    !name.getValue().equals("ANY")&&
                    !name.getValue().equals("EMPTY");
            }
            else
                return false;
        }
   };
    private static Filter TEXT_NODE_FILTER = new com.pelvibex.tree.filter.Filter() {
        public boolean accept(Object obj) {
            if(obj instanceof DTDName) {
                DTDName name = (DTDName) obj;
                System.err.println("value:"+ name.getValue());
                return name.getValue().equals("#PCDATA");
            }
            else if(obj instanceof DTDPCData) 
                return true;
            return false;
        }
    };
    static {
        // For a DTDName the element and text filters are disjoint, so #PCDATA is always classed as
        // text and any other name as an element.
        XML_INFO_SET.mapFilter(new InstanceFilter(DTD.class), Node.DOCUMENT_NODE);
        XML_INFO_SET.mapFilter(ELEMENT_NODE_FILTER , Node.ELEMENT_NODE);
        XML_INFO_SET.mapFilter(new InstanceFilter(DTDAttribute.class), Node.ATTRIBUTE_NODE);
        XML_INFO_SET.mapFilter(TEXT_NODE_FILTER, Node.TEXT_NODE);
    }
}
