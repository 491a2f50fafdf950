/*
 * Routes parsed DTD objects to one protected dispatch overload per concrete kind, so subclasses
 * override only the kinds they care about. The public entry point checks for DTDOutput, then a
 * private chain of instanceof tests narrows the type. External IDs, items and containers each get
 * a further level of narrowing. Every leaf overload returns null here, and anything that is not a
 * DTDOutput is passed to DefaultDispatcher.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttlist;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDComment;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEmpty;
import com.wutka.dtd.DTDEntity;
import com.wutka.dtd.DTDEnumeration;
import com.wutka.dtd.DTDExternalID;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDNotation;
import com.wutka.dtd.DTDNotationList;
import com.wutka.dtd.DTDOutput;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDProcessingInstruction;
import com.wutka.dtd.DTDPublic;
import com.wutka.dtd.DTDSequence;
import com.wutka.dtd.DTDSystem;

public class DTDDispatcher extends DefaultDispatcher {

    /**
     * This is the entry point callers use. The narrowing calls are virtual, so a subclass override
     * of any leaf overload is reached from here.
     */
    public Object dispatch(Object obj){
	if(obj instanceof DTDOutput){
	    return dispatch((DTDOutput)obj);
	}
	else
	    return super.dispatch(obj);
    }

    /**
     * Tests run top to bottom and the first match wins, so an object matching two checks goes to
     * the earlier one. The method is private, so subclasses cannot change the routing itself, only
     * the leaves.
     */
    private Object dispatch(DTDOutput o){
	if(o instanceof DTD){
	    return dispatch((DTD)o);
	}
	else if(o instanceof DTDAttlist){
	    return dispatch((DTDAttlist)o);
	}
	else if(o instanceof DTDAttribute){
	    return dispatch((DTDAttribute)o);
	}
	else if(o instanceof DTDCardinal){
	    return dispatch((DTDCardinal)o);
	}
	else if(o instanceof DTDComment){
	    return dispatch((DTDComment)o);
	}
	else if(o instanceof DTDDecl){
	    return dispatch((DTDDecl)o);
	}
	else if(o instanceof DTDElement){
	    return dispatch((DTDElement)o);
	}
	else if(o instanceof DTDEntity){
	    return dispatch((DTDEntity)o);
	}
	else if(o instanceof DTDEnumeration){
	    return dispatch((DTDEnumeration)o);
	}
	else if(o instanceof DTDExternalID){
	    return dispatch((DTDExternalID)o);
	}
	else if(o instanceof DTDItem){
	    return dispatch((DTDItem)o);
	}
	else if(o instanceof DTDNotation){
	    return dispatch((DTDNotation)o);
	}
	else if(o instanceof DTDNotationList){
	    return dispatch((DTDNotationList)o);
	}
	else if(o instanceof DTDProcessingInstruction){
	    return dispatch((DTDProcessingInstruction)o);
	}
	else{
	    // Reached by a DTDOutput of none of the listed kinds. It logs and returns null, the same
	    // result callers get from an unhandled leaf.
	    System.err.println("DTDDispatcher.dispatch : should never come here "+o);
	    return null;
	}
    }

    /**
     * A null leaf result means the kind is unhandled; DTDStringConvertor treats null as a cue to
     * fall back to the library's own output.
     */
    protected Object dispatch(DTD o){return null;}
    protected Object dispatch(DTDAttlist o){return null;}
    protected Object dispatch(DTDAttribute o){return null;}
    protected Object dispatch(DTDCardinal o){return null;}
    protected Object dispatch(DTDComment o){return null;}
    protected Object dispatch(DTDDecl o){return null;}
    protected Object dispatch(DTDElement o){return null;}
    protected Object dispatch(DTDEntity o){return null;}
    protected Object dispatch(DTDEnumeration o){return null;}
    protected Object dispatch(DTDNotation o){return null;}
    protected Object dispatch(DTDNotationList o){return null;}
    protected Object dispatch(DTDProcessingInstruction o){return null;}

    /**
     * Assumes an external ID is either public or system. Anything that is not DTDPublic is cast to
     * DTDSystem, so any other subclass throws ClassCastException.
     */
    private Object dispatch(DTDExternalID o){
	if(o instanceof DTDPublic){
	    return dispatch((DTDPublic)o);
	}
	else{
	    return dispatch((DTDSystem)o);
	}
    }

    /**
     * Unlike the private branch points, this one is protected, so a subclass may wrap it, as
     * DTDStringConvertor does to append the cardinality mark. An item of none of the five kinds
     * yields null.
     */
    protected Object dispatch(DTDItem o){
	if(o instanceof DTDAny){
	    return dispatch((DTDAny)o);
	}
	else if(o instanceof DTDContainer){
	    return dispatch((DTDContainer)o);
	}
	else if(o instanceof DTDEmpty){
	    return dispatch((DTDEmpty)o);
	}
	else if(o instanceof DTDName){
	    return dispatch((DTDName)o);
	}
	else if(o instanceof DTDPCData){
	    return dispatch((DTDPCData)o);
	}
	else{
	    return null;
	}
    }

    protected Object dispatch(DTDPublic o){return null;}
    protected Object dispatch(DTDSystem o){return null;}
    protected Object dispatch(DTDAny o){return null;}
    protected Object dispatch(DTDEmpty o){return null;}
    protected Object dispatch(DTDName o){return null;}
    protected Object dispatch(DTDPCData o){return null;}

    /**
     * Container subtypes reach here from dispatch(DTDItem). A container that is none of the three
     * kinds returns null.
     */
    protected Object dispatch(DTDContainer o){
	if(o instanceof DTDChoice){
	    return dispatch((DTDChoice)o);
	}
	else if(o instanceof DTDMixed){
	    return dispatch((DTDMixed)o);
	}
	else if(o instanceof DTDSequence){
	    return dispatch((DTDSequence)o);
	}
	else{
	    return null;
	}
    }

    protected Object dispatch(DTDChoice o){return null;}
    protected Object dispatch(DTDMixed o){return null;}
    protected Object dispatch(DTDSequence o){return null;}
}
