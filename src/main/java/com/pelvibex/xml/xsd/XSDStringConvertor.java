/*
 * Turns schema components into short display labels by dispatching on their type to the overloads
 * below. A TreePath is reduced to its last component. For an element, the parent's children are
 * then searched, through the same filtered view navigator, for the particle that wraps this
 * element, and an occurrence marker is appended. Objects no overload handles fall back to
 * toString, and null gives "null". Static helpers name facets and identity constraints and join
 * string lists.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.util.collections.CollectionUtil;
import com.pelvibex.xml.xsd.filter.XSDViewFilter;
import com.pelvibex.xml.xsd.visitor.XSDViewNavigator;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.tree.TreePath;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNotationDeclaration;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

public class XSDStringConvertor extends XSDDispatcher
        implements StringConvertor {

    /**
     * This shared instance is the one returned by getInstance.
     */
    private static final XSDStringConvertor SINGLETON =
        new XSDStringConvertor();

    /**
     * Uses the filtered view navigator, so the particle search sees the same children that the
     * view shows.
     */
    private Navigator navigator =
        new FilterNavigator(
            XSDViewNavigator.getInstance(),
            XSDViewFilter.getInstance());

    public Object dispatch(Object object) {
        TreePath path = null;

        // For a bare object that is not a TreePath, an element gets only its "<name>" label with
        // no marker.
        if (object instanceof TreePath) {
            path = (TreePath) object;
            object = path.getLastPathComponent();
        }

        if (object instanceof XSElementDeclaration) {
            String name = (String) dispatch((XSElementDeclaration) object);

            if (path == null)
                return name;

            TreePath parentPath = path.getParentPath();

            if (parentPath == null)
                return name;

            // find the particle wrapping this element to append its occurrence marker
            Object child;
            for (Visitor visitor = navigator.children(
                         parentPath.getLastPathComponent());
                 (child = visitor.next()) != null;) {
                if (child instanceof XSParticle) {
                    XSParticle particle = (XSParticle) child;

                    // A particle matches when its first child is this exact element object,
                    // compared by identity.
                    if (navigator.children(particle).next() == object) {
                        int minOccurs = particle.getMinOccurs();
                        int maxOccurs = particle.getMaxOccurs();

                        // The code treats -1 as unbounded. For example, 0..1 gives "<item>?",
                        // 0..-1 gives "<item>*", 1..-1 gives "<item>+", and 2..5 gives
                        // "<item>[2,5]".
                        if (minOccurs == 0 && maxOccurs == 1)
                            return name + '?';
                        if (minOccurs == 0 && maxOccurs == -1)
                            return name + '*';

                        if (minOccurs == 1 && maxOccurs == -1)
                            return name + '+';

                        return name + dispatch(particle);
                    }
                }
            }

            // No wrapping particle was found under the parent, so the bare label is returned.
            return name;
        }

        // A null result from the dispatcher falls through to the object's toString.
        Object value = super.dispatch(object);

        if (value != null)
            return value;

        return object == null ? "null" : object.toString();
    }

    public static XSDStringConvertor getInstance() {
        return SINGLETON;
    }

    public String toString(Object object) {
        return (String) dispatch(object);
    }

    public Object dispatch(XSModel model) {
        return "/";
    }

    public Object dispatch(XSNamespaceItem namespaceItem) {
        String namespace = namespaceItem.getSchemaNamespace();
        return namespace != null ? namespace : "[No Namespace]";
    }

    /**
     * Enumerated values are joined, as in "red | green". Otherwise the label is "#" plus the type
     * name, using the base type's name for an anonymous type.
     */
    public Object dispatch(XSSimpleTypeDefinition simpleType) {
        String values[] = XSDUtil.getEnumeratedValues(simpleType);

        if (values != null && values.length > 0) {
            return CollectionUtil.toString(
                Collections.enumeration(Arrays.asList(values)),
                " | ");
        }

        String name = simpleType.getName();

        if (name == null)
            name = simpleType.getBaseType().getName();

        return "#" + name;
    }

    public Object dispatch(XSComplexTypeDefinition complexType) {
        return "ComplexType: " + complexType.getName();
    }

    public Object dispatch(XSElementDeclaration elementDeclaration) {
        return "<" + elementDeclaration.getName() + ">";
    }

    public Object dispatch(XSAttributeUse attributeUse) {
        return "@" + attributeUse.getAttrDeclaration().getName();
    }

    public Object dispatch(XSModelGroup modelGroup) {
        switch (modelGroup.getCompositor()) {
            case XSModelGroup.COMPOSITOR_SEQUENCE:
                return "[Sequence]";
            case XSModelGroup.COMPOSITOR_CHOICE:
                return "[Choice]";
            case XSModelGroup.COMPOSITOR_ALL:
                return "[All]";
        }

        return "[Unknown Compositor]";
    }

    /**
     * For example, minOccurs 0 with maxOccurs -1 gives "[0,∞]".
     */
    public Object dispatch(XSParticle particle) {
        return "[" + particle.getMinOccurs() +
               "," + (particle.getMaxOccurs() == -1 ?
                      "\u221e" :
                      particle.getMaxOccurs() + "") + "]";
    }

    public Object dispatch(XSNotationDeclaration notationDecl) {
        return "Notation:" + notationDecl.getName();
    }

    public Object dispatch(XSWildcard wildcard) {
        return wildcard.toString();
    }

    protected Object dispatch(XSAnnotation annotation) {
        return "Annotation: " + annotation.getAnnotationString();
    }

    protected Object dispatch(XSFacet facet) {
        return getFacetName(facet.getFacetKind()) + ":" +
               facet.getLexicalFacetValue();
    }

    protected Object dispatch(XSMultiValueFacet multiValueFacet) {
        return getFacetName(multiValueFacet.getFacetKind()) + ":" +
               toString(multiValueFacet.getLexicalFacetValues());
    }

    protected Object dispatch(XSIDCDefinition idcDefinition) {
        return idcDefinition.getName();
    }


    private static final String facets[] =
            new String[] {
            "none",
            "length",
            "minLength",
            "maxLength",
            "pattern",
            "whiteSpace",
            "maxInclusive",
            "maxExclusive",
            "minExclusive",
            "minInclusive",
            "totalDigits",
            "fractionDigits",
            "enumeration"
    };

    /**
     * Examples: 0 gives index -1 and "none"; 1 gives index 0 and "length"; 4 shifts three times to
     * index 2 and gives "maxLength".
     */
    public static String getFacetName(short facet) {
        // facet kinds are bit flags; the index is the position of the highest set bit
        short index = -1;

        while (facet != 0) {
            facet >>= 1;
            index++;
        }

        return facets[index + 1];
    }


    /**
     * Indexed by the constraint category minus one.
     */
    private static String identityConstraints[] = new String[] {
            "key", "keyref", "unique"
    };

    /**
     * Category 1 gives "key", 2 gives "keyref" and 3 gives "unique".
     */
    public static String getIdentityConstraintName(XSIDCDefinition idcDef) {
        return identityConstraints[idcDef.getCategory() - 1];
    }

    /**
     * Joins the items with ", "; an empty list gives "".
     */
    public static String toString(StringList stringList) {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < stringList.getLength(); i++) {
            if (i != 0)
                stringBuffer.append(", ");

            stringBuffer.append(stringList.item(i));
        }

        return stringBuffer.toString();
    }
}
