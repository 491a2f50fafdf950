/*
 * Narrows the XSD model navigation it inherits. Attribute declarations get an empty visitor, so
 * they are hidden. Element declarations can have their simple-type children filtered out. When a
 * root element Clark name is set, namespace items are filtered by that name's namespace and
 * element declarations by its local name. The two shared instances carry no root name, so the root
 * filtering only comes from the public constructor.
 */
package com.pelvibex.xml.xsd.visitor;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.filter.InstanceFilter;
import com.pelvibex.tree.filter.NotFilter;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.util.StringUtil;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.xsd.XSDNavigator;
import com.pelvibex.xml.xsd.filter.NamespaceItemFilter;
import com.pelvibex.xml.xsd.filter.RootElementFilter;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItem;

/**
 * Navigates the XSD Model hiding the attribute declarations and, optionally, the simple types.
 */
public class XSDViewNavigator extends XSDNavigator {
    private static final XSDViewNavigator SINGLETON = new XSDViewNavigator(false, null);
    private static final XSDViewNavigator SINGLETON_HIDE_SIMPLE_TYPES = new XSDViewNavigator(true, null);

    boolean hideSimpleTypes = true;
    /**
     * Null means no root restriction; otherwise ClarkName splits it into the namespace and local
     * name used by the two dispatch filters.
     */
    String rootElementClarkName;

    /**
     * Loads the Xerces XSSimpleTypeDefinition class by name, caches it in
     * simpleTypeDefinitionClass and builds a filter that keeps any object that is not an instance
     * of it. The field declared below has no initializer, so the value assigned here during static
     * initialization is kept.
     */
    static Filter simpleTypeFilter = new NotFilter(new InstanceFilter(XSDViewNavigator.simpleTypeDefinitionClass ==
                                                                                   null ?
                                                                                   (XSDViewNavigator.simpleTypeDefinitionClass =
                                                                                            loadClass("org.apache.xerces.xs.XSSimpleTypeDefinition")) :
                                                                                   XSDViewNavigator.simpleTypeDefinitionClass));

    static Class simpleTypeDefinitionClass;

    public static XSDNavigator getInstance() {
        return SINGLETON;
    }

    /**
     * Both shared instances have no root name; only the flag chooses between them.
     */
    public static XSDNavigator getInstance(boolean hideSimpleTypes) {
        return hideSimpleTypes ? SINGLETON_HIDE_SIMPLE_TYPES : SINGLETON;
    }

    public XSDViewNavigator(boolean hideSimpleTypes, String rootElementClarkName) {
        this.hideSimpleTypes = hideSimpleTypes;
        this.rootElementClarkName = rootElementClarkName;
    }

    /**
     * Without a root name the superclass visitor is returned unchanged. With one, an empty
     * namespace taken from the name becomes null before it is given to NamespaceItemFilter, and
     * the superclass visitor is wrapped in that filter.
     */
    public Object dispatch(XSModel object) {
        if(rootElementClarkName == null)
            return super.dispatch(object);

        String namespace = ClarkName.getNamespace(rootElementClarkName);

        if(StringUtil.isEmpty(namespace))
            namespace = null;

        return new FilterVisitor((Visitor) super.dispatch(object), new NamespaceItemFilter(namespace));
    }

    /**
     * Only element declarations become children of a namespace item. With a root name,
     * RootElementFilter keeps them by the root's local name.
     */
    public Object dispatch(XSNamespaceItem object) {
        // traverse all element declarations
        Visitor visitor = children(object.getComponents(XSConstants.ELEMENT_DECLARATION));
        if(rootElementClarkName != null)
            visitor = new FilterVisitor(visitor, new RootElementFilter(ClarkName.getLocalName(rootElementClarkName)));

        return visitor;
    }

    protected Object dispatch(XSAttributeDeclaration object) {
        return EmptyVisitor.getInstance();
    }

    /**
     * Children come from the superclass; when hideSimpleTypes is set they pass through
     * simpleTypeFilter, which drops simple type definitions.
     */
    public Object dispatch(XSElementDeclaration object) {
        Object visitor = super.dispatch(object);

        if(hideSimpleTypes)
            visitor = new FilterVisitor((Visitor) visitor, simpleTypeFilter);

        return visitor;
    }


    /**
     * Turns the checked ClassNotFoundException into an unchecked error so it can be called from a
     * static field initializer.
     */
    static Class loadClass(String type) {
        try {
            return Class.forName(type);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
