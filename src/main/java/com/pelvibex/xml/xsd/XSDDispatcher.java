/*
 * Routes an object to a dispatch overload chosen by its runtime Xerces schema type, so a subclass
 * can compute a result for each kind of schema component by overriding only the overloads it
 * needs. Each overridable overload returns null here, and a null result falls back to
 * DefaultDispatcher. A result registered with mapXSObject for an XSObject type is returned instead
 * of calling that type's overload at all.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;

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
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

public class XSDDispatcher extends DefaultDispatcher {
	// results mapped per XSObject type, indexed by type - 1
	Object[] components = new Object[14];

    /**
     * type is an XSConstants component type stored at slot type - 1, so types 1 to 14 fit and any
     * other value throws ArrayIndexOutOfBoundsException. Mapping null removes an earlier mapping.
     */
    public void mapXSObject(int type, Object o) {
        components[type-1] = o;
    }

	/**
	 * The local typed dispatch runs first. Only a null from it, including null returned by an
	 * overload, hands the object to DefaultDispatcher.
	 */
	public Object dispatch(Object o) {
		Object r = localDispatch(o);
		if(r == null)
			r = super.dispatch(o);
		return r;
	}

	/**
	 * The checks run in order and the first matching interface wins; an object of none of these
	 * types yields null.
	 */
	private Object localDispatch(Object o) {
		if(o instanceof XSObject)
			return dispatch((XSObject)o);
		if(o instanceof XSObjectList)
			return dispatch((XSObjectList)o);
		if(o instanceof XSNamedMap)
			return dispatch((XSNamedMap)o);
		if(o instanceof XSModel)
			return dispatch((XSModel)o);
		if(o instanceof XSNamespaceItem)
			return dispatch((XSNamespaceItem)o);
        if(o instanceof XSObject)
            return dispatch((XSObject)o);
		return null;
	}
	
	/**
	 * A mapped result skips the switch entirely. Otherwise the type code picks the overload by a
	 * cast, and an unlisted code returns null.
	 */
	private Object dispatch(XSObject xsObject) {
		Object o = components[xsObject.getType()-1];
		if(o != null) return o;

		switch(xsObject.getType()) {
			case XSConstants.ANNOTATION:
				return dispatch((XSAnnotation)xsObject);
			case XSConstants.ATTRIBUTE_DECLARATION:
				return dispatch((XSAttributeDeclaration)xsObject);
			case XSConstants.ATTRIBUTE_GROUP:
				return dispatch((XSAttributeGroupDefinition)xsObject);
			case XSConstants.ATTRIBUTE_USE:
				return dispatch((XSAttributeUse)xsObject);
			case XSConstants.ELEMENT_DECLARATION:
				return dispatch((XSElementDeclaration)xsObject);
			case XSConstants.FACET:
				return dispatch((XSFacet)xsObject);
			case XSConstants.IDENTITY_CONSTRAINT:
				return dispatch((XSIDCDefinition)xsObject);
			case XSConstants.MODEL_GROUP:
				return dispatch((XSModelGroup)xsObject);
			case XSConstants.MULTIVALUE_FACET:
				return dispatch((XSMultiValueFacet)xsObject);
			case XSConstants.NOTATION_DECLARATION:
				return dispatch((XSNotationDeclaration)xsObject);
			case XSConstants.PARTICLE:
				return dispatch((XSParticle)xsObject);
			case XSConstants.TYPE_DEFINITION:
				return dispatch((XSTypeDefinition)xsObject);
			case XSConstants.WILDCARD:
				return dispatch((XSWildcard)xsObject);
		}
		return null;
	}
	
	/**
	 * Each default hook returns null, so the object falls through to DefaultDispatcher unless a
	 * subclass overrides the hook.
	 */
	protected Object dispatch(XSNamedMap xsNamedMap) { return null; }

	protected Object dispatch(XSObjectList xsObjectList) { return null; }

	protected Object dispatch(XSModel xsModel) { return null; }

	protected Object dispatch(XSNamespaceItem xsNamespaceItem) { return null; }

	protected Object dispatch(XSElementDeclaration xsElementDecl) { return null; }

	protected Object dispatch(XSAttributeGroupDefinition xsAttrGrp) { return null; }

	protected Object dispatch(XSAttributeDeclaration xsAttrDecl) { return null; }

	protected Object dispatch(XSAttributeUse xsAttrUse) { return null; }

	/**
	 * Any category other than SIMPLE_TYPE is treated as complex. Because this method is private,
	 * subclasses override the simple and complex overloads instead.
	 */
	private Object dispatch(XSTypeDefinition xsTypeDefinition) { return (xsTypeDefinition.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) ? dispatch((XSSimpleTypeDefinition)xsTypeDefinition) : dispatch((XSComplexTypeDefinition)xsTypeDefinition); }

	protected Object dispatch(XSSimpleTypeDefinition xsSimpleTypeDefinition) { return null; }

	protected Object dispatch(XSComplexTypeDefinition xsComplexTypeDefinition) { return null; }

	protected Object dispatch(XSParticle particle) { return null; }

	protected Object dispatch(XSModelGroup modelGroup) { return null; }

	protected Object dispatch(XSAnnotation annotation) { return null; }

	protected Object dispatch(XSFacet xsFacet) { return null; }

	protected Object dispatch(XSMultiValueFacet xsMultiValueFacet) { return null; }

	protected Object dispatch(XSIDCDefinition xsidcDefinition) { return null; }

	protected Object dispatch(XSNotationDeclaration notationDecl) { return null; }

	protected Object dispatch(XSWildcard wildcard) { return null; }
}
