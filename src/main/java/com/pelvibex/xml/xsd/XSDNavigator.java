/*
 * Supplies the children of any node in a Xerces schema model as a Visitor, so tree walkers can
 * descend from an XSModel through namespace items, components, types, particles and attribute
 * uses. children delegates to the inherited typed dispatch. Each overload here builds a visitor
 * over the relevant sub-objects, combining several with ConcatVisitor and wrapping a single object
 * in a ManytonVisitor. Annotations, facets, wildcards and anything unhandled get EmptyVisitor, so
 * children never returns null. One shared instance is exposed through getInstance.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.ConcatVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.xsd.visitor.XSNamedMapVisitor;
import com.pelvibex.xml.xsd.visitor.XSNamespaceItemListVisitor;
import com.pelvibex.xml.xsd.visitor.XSObjectListVisitor;

import java.util.ArrayList;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNotationDeclaration;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

public class XSDNavigator extends XSDDispatcher implements Navigator {
	/**
	 * A mapping made through mapXSObject on this shared instance applies to every caller, because
	 * the components array belongs to the instance.
	 */
	private static final XSDNavigator SINGLETON = new XSDNavigator();
	
	public static XSDNavigator getInstance() {
		return SINGLETON;
	}
	
	protected XSDNavigator() {
	}

	public Visitor children(Object o) {
		return (Visitor)dispatch(o);
	}

	/**
	 * Replacing null with EmptyVisitor lets children cast and return without ever yielding null.
	 */
	public Object dispatch(Object o) {
		Object r = super.dispatch(o);
		if(r != null) return r;
		return EmptyVisitor.getInstance();
	}

	protected Object dispatch(XSAnnotation xsAnnotation) { return EmptyVisitor.getInstance(); }

	protected Object dispatch(XSFacet xsFacet) { return EmptyVisitor.getInstance(); }

	protected Object dispatch(XSMultiValueFacet xsMultiValueFacet) { return EmptyVisitor.getInstance(); }

	protected Object dispatch(XSIDCDefinition xsidcDefinition) { return EmptyVisitor.getInstance(); }

	protected Object dispatch(XSNotationDeclaration notationDecl) { return EmptyVisitor.getInstance(); }

	protected Object dispatch(XSWildcard xsWildcard) { return EmptyVisitor.getInstance(); }

	/**
	 * A null map becomes an empty visitor rather than a visitor wrapping null.
	 */
	public Object dispatch(XSNamedMap xsNamedMap) {
		return xsNamedMap == null ? EmptyVisitor.getInstance() : new XSNamedMapVisitor(xsNamedMap);
	}

	public Object dispatch(XSObjectList xsObjectList) {
		return xsObjectList == null ? EmptyVisitor.getInstance() : new XSObjectListVisitor(xsObjectList);
	}

	/**
	 * The children of a model are its namespace items.
	 */
	public Object dispatch(XSModel xsModel) {
		return new XSNamespaceItemListVisitor(xsModel.getNamespaceItems());
	}

	/**
	 * The global components of a namespace are listed in this fixed order: types, elements,
	 * attributes, attribute groups, then notations.
	 */
	public Object dispatch(XSNamespaceItem xsNamespaceItem) {
		return new ConcatVisitor(new Visitor[] {
			children(xsNamespaceItem.getComponents(XSConstants.TYPE_DEFINITION)),
			children(xsNamespaceItem.getComponents(XSConstants.ELEMENT_DECLARATION)),
			children(xsNamespaceItem.getComponents(XSConstants.ATTRIBUTE_DECLARATION)),
			children(xsNamespaceItem.getComponents(XSConstants.ATTRIBUTE_GROUP)),
			children(xsNamespaceItem.getComponents(XSConstants.NOTATION_DECLARATION))
		});
	}

	/**
	 * The annotation is included only when present. The type definition is always included,
	 * whether it is named or anonymous. Identity constraints go through children, which turns a
	 * null list into EmptyVisitor.
	 */
	public Object dispatch(XSElementDeclaration xsElementDecl) {
		ArrayList a = new ArrayList();
		if(xsElementDecl.getAnnotation() != null)
			a.add(new ManytonVisitor(xsElementDecl.getAnnotation()));
		a.add(new ManytonVisitor(xsElementDecl.getTypeDefinition()));
		a.add(children(xsElementDecl.getIdentityConstraints()));
		return new ConcatVisitor((Visitor[])a.toArray(new Visitor[0]));
	}

	/**
	 * The children of an attribute group are its attribute uses.
	 */
	protected Object dispatch(XSAttributeGroupDefinition xsAttrGrp) {
		return children(xsAttrGrp.getAttributeUses());
	}

	protected Object dispatch(XSAttributeDeclaration xsAttrDecl) {
		return new ManytonVisitor(xsAttrDecl.getTypeDefinition());
	}

	/**
	 * children dispatches the declaration rather than wrapping it, so an attribute use's children
	 * are the declaration's type, not the declaration itself.
	 */
	public Object dispatch(XSAttributeUse xsAttributeUse) {
		return children(xsAttributeUse.getAttrDeclaration());
	}

	/**
	 * A union's member types are filtered down to anonymous ones, those whose name is null. A
	 * list's item type is returned only when anonymous. Any other simple type yields its facets
	 * followed by its multi-value facets. Example: a union of xs:int and an inline restriction
	 * yields only the inline type.
	 */
	public Object dispatch(XSSimpleTypeDefinition xsSimpleTypeDefinition) {
		if(xsSimpleTypeDefinition.getMemberTypes() != null && xsSimpleTypeDefinition.getMemberTypes().getLength() > 0)
			// only anonymous member types are navigated into
			return new FilterVisitor(
				children(xsSimpleTypeDefinition.getMemberTypes()),
				new Filter() {
					public boolean accept(Object o) {
						return ((XSObject)o).getName() == null;
					}
				}
			);
		else
		if(xsSimpleTypeDefinition.getItemType() != null)
			return xsSimpleTypeDefinition.getItemType().getName() == null ? (Visitor)new ManytonVisitor(xsSimpleTypeDefinition.getItemType()) : EmptyVisitor.getInstance();
		else
			return new ConcatVisitor(getFacets(xsSimpleTypeDefinition), children(xsSimpleTypeDefinition.getMultiValueFacets()));
	}
	
	/**
	 * Overridable hook for the facet list. It routes through dispatch, so a null list becomes
	 * EmptyVisitor.
	 */
	protected Visitor getFacets(XSSimpleTypeDefinition o) {
		return (Visitor)dispatch(o.getFacets());
	}

	/**
	 * Without a particle, the children are the attribute uses, followed by the simple content type
	 * when there is one. With a particle, the particle comes first, then the attribute uses.
	 */
	public Object dispatch(XSComplexTypeDefinition xsComplexTypeDefinition) {
		if(xsComplexTypeDefinition.getParticle() == null)
			return xsComplexTypeDefinition.getSimpleType() == null ? children(xsComplexTypeDefinition.getAttributeUses()) : new ConcatVisitor(children(xsComplexTypeDefinition.getAttributeUses()), new ManytonVisitor(xsComplexTypeDefinition.getSimpleType()));
		else
			return new ConcatVisitor(new ManytonVisitor(xsComplexTypeDefinition.getParticle()), children(xsComplexTypeDefinition.getAttributeUses()));
	}

	/**
	 * The single child is the particle's term.
	 */
	public Object dispatch(XSParticle particle) {
		return new ManytonVisitor(particle.getTerm());
	}

	/**
	 * A model group's children are its particles, each of which leads on to its own term.
	 */
	public Object dispatch(XSModelGroup modelGroup) {
		return children(modelGroup.getParticles());
	}
}
