/*
 * Produces short display labels for DTD nodes, such as <name> for elements, @name for attributes
 * and +, ? or * for cardinalities. Tree paths are reduced to their last node, and each leaf
 * overload supplies a label. Any kind that is still returning null falls back to the library's own
 * DTD text through WutkaStringConvertor. Labels that are blank after trimming are replaced by a
 * message naming the class.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.tree.string.StringConvertor;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttlist;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDComment;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEmpty;
import com.wutka.dtd.DTDEntity;
import com.wutka.dtd.DTDEnumeration;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDNotation;
import com.wutka.dtd.DTDNotationList;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDProcessingInstruction;
import com.wutka.dtd.DTDPublic;
import com.wutka.dtd.DTDSequence;
import com.wutka.dtd.DTDSystem;

import javax.swing.tree.TreePath;

public class DTDStringConvertor extends DTDDispatcher implements StringConvertor{
    private final static DTDStringConvertor SINGLETON = new DTDStringConvertor();
    public static DTDStringConvertor getInstance(){return SINGLETON;}

    public String toString(Object o){
	if(o instanceof TreePath)
	    o = ((TreePath)o).getLastPathComponent();
	// dispatch(Object) here never returns null, because a null leaf result is replaced by the
	// fallback text.
	String str = dispatch(o).toString();
	// A cardinality that is none of the three marks maps to an empty string, so it is shown as the
	// blank message.
	if(str.trim().length() == 0){
	    return "blank string for:"+o.getClass();
	}
	else{
	    return str;
	}
    }

    public Object dispatch(Object o){
	// Overrides the base entry point so every caller, including this class's own toString, gets
	// the fallback.
	Object ret = super.dispatch(o);
	if(ret == null){
	    return WutkaStringConvertor.getInstance().toString(o);
	}
	else{
	    return ret.toString();
	}
    }

    protected Object dispatch(DTD o){
	return "DTD";
    }

    protected Object dispatch(DTDAttlist o){
	return "#Attributes";
    }

    protected Object dispatch(DTDAttribute o){
	return "@"+o.getName();
    }

    protected Object dispatch(DTDCardinal o){
	if(o.equals(DTDCardinal.ONEMANY)){
	    return "+";
	}
	else if(o.equals(DTDCardinal.OPTIONAL)){
	    return "?";
	}
	else if(o.equals(DTDCardinal.ZEROMANY)){
	    return "*";
	}
	else{
	    return "";
	}
    }

    protected Object dispatch(DTDComment o){
	return o.getText();
    }

    protected Object dispatch(DTDDecl o){
	return o.name;
    }

    protected Object dispatch(DTDElement o){
	return "<"+o.getName()+">";
    }

    protected Object dispatch(DTDEntity o){
	return "&"+o.getName()+";";
    }

    protected Object dispatch(DTDEnumeration o){
	return o.getItemsVec().toString();
    }

    protected Object dispatch(DTDNotation o){
	return "Notation: "+o.getName();
    }

    protected Object dispatch(DTDNotationList o){
	return o.getItemsVec().toString();
    }

    protected Object dispatch(DTDProcessingInstruction o){
	return o.getText();
    }

    protected Object dispatch(DTDPublic o){
	return "PUBLIC: "+o.getPub();
    }

    protected Object dispatch(DTDSystem o){
	return "SYSTEM: "+o.getSystem();
    }

    /**
     * Builds the item text plus its cardinality mark. The base dispatch(DTDItem) routes to the
     * subtype label, then the cardinality overload appends the mark. For example, a name title
     * with optional cardinality gives <title>?, and an optional choice gives |?.
     */
    protected Object dispatch(DTDItem o){
	StringBuffer buf = new StringBuffer("");
	buf.append(super.dispatch(o));
	buf.append(dispatch(o.getCardinal()));
	return buf.toString();
    }

    protected Object dispatch(DTDAny o){
	return "#ANY";
    }

    protected Object dispatch(DTDEmpty o){
	return "#EMPTY";
    }

    protected Object dispatch(DTDName o){
	// Keeps #PCDATA bare when it arrives as a name, matching the DTDPCData label.
	if(o.getValue().equals("#PCDATA")) {
	    return o.getValue();
	} else {
	    return "<" + o.getValue() + ">";
	}
    }

    protected Object dispatch(DTDPCData o){
	return "#PCDATA";
    }

    protected Object dispatch(DTDChoice o){
	return "|";
    }

    protected Object dispatch(DTDMixed o){
	return "|";
    }

    protected Object dispatch(DTDSequence o){
	return "()";
    }
}
