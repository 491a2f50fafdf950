/*
 * Supplies the children of each DTD node for tree navigation by overriding the dispatcher leaves
 * to return Visitor objects. The whole DTD lists its items, an attribute list its attributes, and
 * an element its attributes followed by its content model. Entities and notations expose their
 * external ID, and content particles their cardinality, followed by their child items for
 * containers. The remaining kinds are leaves with an empty visitor. One shared instance is
 * exposed, and subclasses change how particular kinds expand.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.ConcatVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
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
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDNotation;
import com.wutka.dtd.DTDNotationList;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDProcessingInstruction;
import com.wutka.dtd.DTDPublic;
import com.wutka.dtd.DTDSequence;
import com.wutka.dtd.DTDSystem;

import java.util.TreeMap;

public class DTDNavigator extends DTDDispatcher
    implements Navigator
{
    private static  DTDNavigator SINGLETON = new DTDNavigator();
    public static DTDNavigator getInstance(){return SINGLETON;}
    protected DTDNavigator(){}

    /**
     * Goes through the inherited public dispatch. A null result, such as one for an item of no
     * handled kind, passes through the cast as null.
     */
    public Visitor children(Object obj)
    {
	return (Visitor)super.dispatch(obj);
    }

    protected Object dispatch(DTD o)
    {
	return new CollectionVisitor(o.items);
    }

    protected Object dispatch(DTDAttlist o)
    {
	return new CollectionVisitor(o.attributes);
    }

    protected Object dispatch(DTDAttribute o)
    {
	return new ManytonVisitor(o.decl);
    }

    protected Object dispatch(DTDCardinal o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDComment o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDDecl o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDElement o)
    {
	// Attributes are copied into a TreeMap so they are listed in key order whatever the table's
	// own order. For example, keys id, class and lang come out as class, id, lang, ahead of the
	// content model.
	return new ConcatVisitor(new CollectionVisitor(new TreeMap(o.attributes).values()),
				 new ManytonVisitor(o.getContent()));
    }

    protected Object dispatch(DTDEntity o)
    {
	return new ManytonVisitor(o.getExternalID());
    }

    protected Object dispatch(DTDEnumeration o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDNotation o)
    {
	return new ManytonVisitor(o.getExternalID());
    }

    protected Object dispatch(DTDNotationList o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDProcessingInstruction o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDPublic o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDSystem o)
    {
	return EmptyVisitor.getInstance();
    }

    protected Object dispatch(DTDAny o)
    {
	// Name, any, empty and #PCDATA particles expose only their cardinality as a child.
	return new ManytonVisitor(o.getCardinal());
    }

    protected Object dispatch(DTDEmpty o)
    {
	return new ManytonVisitor(o.getCardinal());
    }

    protected Object dispatch(DTDName o)
    {
	return new ManytonVisitor(o.getCardinal());
    }

    protected Object dispatch(DTDPCData o)
    {
	return new ManytonVisitor(o.getCardinal());
    }

    protected Object dispatch(DTDChoice o)
    {
	// Choice, mixed and sequence nodes list their cardinality first, then their child particles in
	// vector order.
	return new ConcatVisitor(new ManytonVisitor(o.getCardinal()), new CollectionVisitor(o.getItemsVec()));
    }

    protected Object dispatch(DTDMixed o)
    {
	return new ConcatVisitor(new ManytonVisitor(o.getCardinal()), new CollectionVisitor(o.getItemsVec()));
    }

    protected Object dispatch(DTDSequence o)
    {
	return new ConcatVisitor(new ManytonVisitor(o.getCardinal()), new CollectionVisitor(o.getItemsVec()));
    }
}
