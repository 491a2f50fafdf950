/*
 * SAX-style reader that produces XML events from a Xerces XSModel, with concrete subclasses
 * supplying parse(XSModel). Input comes from a system id, an XSDInputSource, or an
 * ObjectInputSource holding a model. Two string properties pick the target namespace and the root
 * element. Two flag features control whether those values may be searched for when they are
 * missing or not found. Subclasses are expected to call validateTargetNamespace before
 * validateElementName, because the element lookup uses the namespace that the first call may
 * rewrite.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.util.Util;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.sax.AbstractXMLReader;

import java.io.IOException;
import java.util.List;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public abstract class AbstractXSDReader extends AbstractXMLReader implements Namespaces {
    /**
     * Names of the flag features registered in the constructor.
     */
    public static final String SEARCH_TARGET_NAMESPACE_FEATURE = "searchTargetNamespace";
    public static final String SEARCH_ELEMENT_NAME_FEATURE = "searchElementName";
    /**
     * Property names handled by setProperty and getProperty.
     */
    public static final String TARGET_NAMESPACE = "targetNamespace";
    public static final String ROOT_ELEMENT_NAME = "rootElementName";
    protected String targetNamespace;
    protected String rootElementName;
    /**
     * Adds both search features to currentFeatures and registers each one as a flag feature.
     */
    protected AbstractXSDReader() {
        currentFeatures.add(SEARCH_TARGET_NAMESPACE_FEATURE);
        featureRules.put(SEARCH_TARGET_NAMESPACE_FEATURE, FLAG_FEATURE);
        currentFeatures.add(SEARCH_ELEMENT_NAME_FEATURE);
        featureRules.put(SEARCH_ELEMENT_NAME_FEATURE, FLAG_FEATURE);
    }

    /**
     * Values for the two reader properties are cast to String, so a value of any other type throws
     * ClassCastException. All other names go to the superclass.
     */
    public void setProperty(String s, Object property) throws SAXNotRecognizedException, SAXNotSupportedException {
        if (TARGET_NAMESPACE.equals(s))
            targetNamespace = (String) property;
        else if (ROOT_ELEMENT_NAME.equals(s))
            rootElementName = (String) property;
        else
            super.setProperty(s, property);
    }

    public Object getProperty(String s) throws SAXNotRecognizedException, SAXNotSupportedException {
        if (TARGET_NAMESPACE.equals(s)) return targetNamespace;
        else if (ROOT_ELEMENT_NAME.equals(s)) return rootElementName;
        else return super.getProperty(s);
    }

    /**
     * The target namespace always gets the prefix "tns". Other namespaces are handled by the
     * superclass.
     */
    protected String suggestPrefix(String namespace) {
        return Util.equals(namespace, targetNamespace) ? "tns" : super.suggestPrefix(namespace);
    }

    /**
     * Any failure during loading or parsing is wrapped in a SAXException, including an IOException
     * and a null model.
     */
    public void parse(String systemId) throws IOException, SAXException {
        try {
            XSModel model = XSDUtil.readXSD(systemId);
            if (model == null)
                throw new NullPointerException("Failed to load Schema");
            parse(model);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    /**
     * Checks for an already-built model first; otherwise the schema is loaded from the source's
     * system id.
     */
    public void parse(InputSource xmlSource) throws IOException, SAXException {
        if (xmlSource instanceof XSDInputSource) {
            parse(((XSDInputSource) xmlSource).xsModel);
        }
        else if (xmlSource instanceof ObjectInputSource) {
            parse((XSModel) ((ObjectInputSource) xmlSource).getModel());
        }
        else
            parse(xmlSource.getSystemId());
    }

    protected abstract void parse(XSModel model) throws SAXException;

    protected String getQName(XSObject object) {
        return getQName(object.getNamespace(), object.getName());
    }

    /**
     * Returns null for objects without a name, such as anonymous components, instead of building a
     * Clark name.
     */
    protected String getClarkName(XSObject object) {
        String name = object.getName();
        return name != null ? ClarkName.toClarkName(object.getNamespace(), object.getName()) : null;
    }

    /**
     * Keeps targetNamespace if the model declares it. Otherwise it either fails or, when searching
     * is enabled, adopts the last namespace that is not the XML Schema namespace. For example,
     * with namespaces [XSD, "urn:a", "urn:b"] and target "urn:c", the search picks "urn:b".
     */
    protected void validateTargetNamespace(XSModel model) throws SAXException {
        if (model == null)
            throw new SAXException("Failed to load Schema");
        String lastNamespace = null;
        boolean found = false;
        StringList namespaces = model.getNamespaces();
        for (int q = 0; q < namespaces.getLength(); q++) {
            String namespace = namespaces.item(q);
            if (!"http://www.w3.org/2001/XMLSchema".equals(namespace))
                lastNamespace = namespace;

            if (Util.equals(namespace, targetNamespace)) found = true;
        }

        if (!found) {
            if (!getFeature(SEARCH_TARGET_NAMESPACE_FEATURE)) {
                throw new SAXException("No Schema is found with targetNamespace: " + targetNamespace);
            }
            else {
                // This can be null if the model lists only the XML Schema namespace.
                targetNamespace = lastNamespace;
            }
        }
    }

    /**
     * If rootElementName is set but not declared in the target namespace, it is silently replaced
     * by the first global element there. This happens even when searching is disabled, because
     * that flag only guards the null case.
     */
    protected void validateElementName(XSModel model) throws SAXException {
        if (rootElementName == null && !getFeature(SEARCH_ELEMENT_NAME_FEATURE)) {
            throw new SAXException("RootElement name is not specified: ");
        }

        if (rootElementName != null && model.getElementDeclaration(rootElementName, targetNamespace) != null) return;

        // fall back to the first global element declared in the target namespace
        XSNamedMap elementDecls = model.getComponentsByNamespace(XSConstants.ELEMENT_DECLARATION, targetNamespace);
        if (elementDecls.getLength() == 0) throw new SAXException("No elements found in targetNamespace: " + targetNamespace);
        // The model's ordering of element declarations decides which name index 0 gives.
        rootElementName = elementDecls.item(0).getName();
    }


    /**
     * Walker task whose start() reports whether a namespace item's schema namespace equals the
     * current targetNamespace. end() does nothing.
     */
    protected PreorderWalker.NodeTask nsItemTask = new PreorderWalker.NodeTask() {
        public boolean start(Object node, List parentNodes) throws Exception {
            String namespace = ((XSNamespaceItem) node).getSchemaNamespace();
            return Util.equals(namespace, targetNamespace);
        }

        public void end(Object node, List parentNodes) {
        }
    };
}
