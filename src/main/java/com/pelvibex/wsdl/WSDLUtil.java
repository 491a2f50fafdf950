package com.pelvibex.wsdl;

import com.pelvibex.util.NotImplementedException;
import com.pelvibex.util.StringUtil;
import com.pelvibex.xml.dom.DOMUtil4;
import com.pelvibex.xml.dom.LSInputListImpl;
import com.pelvibex.xml.sax.XMLCreator;
import com.pelvibex.xml.xsd.XSDCreator;
import com.pelvibex.xml.xsd.XSDUtil;
import com.ibm.wsdl.ImportImpl;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XSModelImpl;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.Element;

/**
 * Helpers for walking WSDL definitions and their imports and for loading their inline schemas.
 */
public class WSDLUtil {

    /**
     * returns <code>Element</code> from <code>UnknownExtensibilityElement</code> or <code>Schema</code> object
     *
     * @param elm the extensibility element
     * @return the <code>Element</code>
     */
    public static Element getElement(ExtensibilityElement elm) {
        // Only UnknownExtensibilityElement and Schema yield a DOM element. Any other type throws
        // NotImplementedException.
        if (elm instanceof UnknownExtensibilityElement)
            return ((UnknownExtensibilityElement) elm).getElement();
        else if (elm instanceof Schema)
            return ((Schema) elm).getElement();
        else
            throw new NotImplementedException("getElement(" + elm.getClass() + ")");
    }

    /**
     * Appends one LSInput per inline schema of this definition and, recursively, of its imports.
     * Each input uses the definition's base URI as system id.
     */
    @SuppressWarnings("unchecked")
    public static LSInputListImpl toLSInputList(Definition definition, LSInputListImpl list, Set traversedDefs) {
        // A null list starts a new one. The given or created list is what gets returned.
        if (list == null)
            list = new LSInputListImpl();

        // traversedDefs holds base URIs, or the definition itself when it has none. A definition
        // seen before, including through an import cycle, is skipped, so the set must be shared
        // across the whole walk.
        if (!traversedDefs.add(definition.getDocumentBaseURI() != null ? definition.getDocumentBaseURI() : definition)) return list;

        Types types = definition.getTypes();
        if (types != null) {
            List extList = types.getExtensibilityElements();
            for (int i = 0; i < extList.size(); i++) {
                ExtensibilityElement ext = (ExtensibilityElement) extList.get(i);
                Element element = getElement(ext);
                list.add(new DOMInputImpl(null, definition.getDocumentBaseURI(), null, DOMUtil4.asReader(element, false, true), null));
            }
        }

        Map imports = definition.getImports();
        for (Object o : imports.values()) {
            List impList = (List) o;
            for (int i = 0; i < impList.size(); i++) {
                Definition def = ((ImportImpl) impList.get(i)).getDefinition();
                if (def != null) toLSInputList(def, list, traversedDefs);
            }
        }

        return list;
    }

    /**
     * converts definitions to LSInputList whose entries are schema elements
     *
     * @param defs array of definitions
     * @return LSInputListImpl form of given definitions
     */
    public static LSInputListImpl toLSInputList(Definition[] defs, LSInputListImpl list) {
        // One traversedDefs set spans all given definitions, so a definition imported by several
        // of them contributes its schemas once.
        if (list == null)
            list = new LSInputListImpl();

        Set traversedDefs = new HashSet();

        for (int i = 0; i < defs.length; i++) {
            Definition def = defs[i];
            toLSInputList(def, list, traversedDefs);
        }

        return list;
    }

    /**
     * reads the schema for specified definition
     *
     * @param definition the definition to be read
     * @param errorHandler the error handler to handle all reported errors
     * @return <code>XSModel</code> containing schema information
     */
    public static XSModel readSchema(final Definition definition, final DOMErrorHandler errorHandler) throws
            IllegalAccessException,
            ClassNotFoundException, InstantiationException {
        // With no inline schemas anywhere, only the built-in schema model is returned.
        DefinitionEntityResolver resolver = new DefinitionEntityResolver(definition);
        if (resolver.getSchemaMap().size() == 0) {
            return XSDUtil.getBuiltInSchema();
        }

        // Builds an in-memory wrapper schema that imports each collected namespace with no
        // location. The loader then has to ask the resolver for every inline schema.
        StringWriter sw = new StringWriter();
        try {
            XSDCreator xsd = new XSDCreator(new XMLCreator(new StreamResult(sw), true, true));
            xsd.startDocument();
            xsd.startSchema(null);
            for (String ns : (Set<String>) resolver.getSchemaMap().keySet())
                xsd.addImport(ns, null);
            xsd.endSchema();
            xsd.endDocument();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        XSLoader loader = XSDUtil.createXSLoader(resolver, errorHandler);

        XSModel model = loader.load(new DOMInputImpl(null, definition.getDocumentBaseURI(), null, sw.toString(), null));
        // A null result from the loader is passed back as null.
        if (model == null) {
            return null;
        }
        XSNamespaceItemList nsList = model.getNamespaceItems();

        // skips the first namespace item
        SchemaGrammar grammars[] = new SchemaGrammar[nsList.getLength() - 1];
        // grammars holds items 1 to n-1 of the loaded model. For example, with three namespace
        // items it gets items 1 and 2.
        for (int i = 0; i < grammars.length; i++) {
            grammars[i] = (SchemaGrammar) (nsList.item(i + 1));
        }
        return new XSModelImpl(grammars);
    }

    /**
     * returns all definitions by traversing the given WSDL definition.
     *
     * @param myWsdlDefinition definition to be traversed
     * @return set of all definitions
     */
    public static Set getAllDefinitions(Definition myWsdlDefinition) {
        return getAllDefinitions(myWsdlDefinition, null);
    }

    /**
     * returns all definitions by traversing the given WSDL definition.
     *
     * @param myWsdlDefinition definition to be traversed
     * @param allDefinitions set in which the results are filled
     * @return set of all definitions
     */
    @SuppressWarnings("unchecked")
    public static Set getAllDefinitions(final Definition myWsdlDefinition, Set allDefinitions) {
        // A null set starts a new one. The given definition is included, and every non-null
        // imported definition is added recursively.
        if (allDefinitions == null) allDefinitions = new HashSet();
        allDefinitions.add(myWsdlDefinition);
        final Map imp = myWsdlDefinition.getImports();
        for (Iterator iter = imp.values().iterator(); iter.hasNext();) {
            List list = (List) iter.next();
            for (int i = 0; i < list.size(); i++) {
                Definition def = ((ImportImpl) list.get(i)).getDefinition();
                if (def != null) getAllDefinitions(def, allDefinitions);
            }
        }
        return allDefinitions;
    }

    /**
     * returns only imported definitions.
     *
     * @param myWsdlDefinition definition to be traversed
     * @param importedDefinitions set in which the results are filled
     * @return set of imported definitions
     */
    @SuppressWarnings("unchecked")
    public static Set getImportedDefinitions(final Definition myWsdlDefinition, Set importedDefinitions) {
        // Only direct imports are collected. The given definition itself is not added, and imports
        // of imports are not followed.
        if (importedDefinitions == null)
            importedDefinitions = new HashSet();

        final Map imp = myWsdlDefinition.getImports();
        for (Iterator iter = imp.values().iterator(); iter.hasNext();) {
            List list = (List) iter.next();
            for (int i = 0; i < list.size(); i++) {
                Definition def = ((ImportImpl) list.get(i)).getDefinition();
                if (def != null) importedDefinitions.add(def);
            }
        }

        return importedDefinitions;
    }

    /**
     * returns this definition if its target namespace matches, otherwise searches the imported ones
     *
     * @param definition the parent definition to search
     * @param nsUri the namespace to lookup for
     * @return <code>Definition</code> who exactly matches the specified namespace uri
     */
    @SuppressWarnings("unchecked")
    public static Definition getDefinition(Definition definition, String nsUri) {
        // A definition with no target namespace ends the search at that point, even if its imports
        // would match.
        if (definition.getTargetNamespace() == null) return null;
        if (definition.getTargetNamespace().equals(nsUri)) return definition;

        final Map imp = definition.getImports();
        for (Iterator iter = imp.values().iterator(); iter.hasNext();) {
            List list = (List) iter.next();
            for (int i = 0; i < list.size(); i++) {
                Definition def = ((ImportImpl) list.get(i)).getDefinition();
                // Unresolved imports are skipped, and the first match in import order is returned.
                if (def != null) {
                    def = getDefinition(def, nsUri);
                    if (def != null) {
                        return def;
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List getExtensibilityElements(Definition definition, Class elmClass) {
        // Returns null when the definition has no extensibility list. Otherwise returns a new list
        // of the elements that are instances of elmClass, in their original order.
        List extElements = definition.getExtensibilityElements();
        if (extElements == null) return null;
        List requiredElements = new ArrayList();
        for (int i = 0; i < extElements.size(); i++) {
            Object obj = extElements.get(i);
            if (elmClass.isAssignableFrom(obj.getClass())) {
                requiredElements.add(obj);
            }
        }
        return requiredElements;
    }

    public static Part getPart(Definition definition, QName msgQname, String rpcPart) {
        Part part = null;
        // Gives null when the message is not defined in this definition.
        Message msg = definition.getMessage(msgQname);
        if (msg != null) {
            part = msg.getPart(rpcPart);
        }
        return part;
    }

    public static String getNSPrefix(QName qname, Definition rootDef) {
        String prefix = qname.getPrefix();
        // A qname with no prefix takes the prefix that the root definition declares for its
        // namespace, which may be null.
        if (StringUtil.isEmpty(prefix)) {
            prefix = rootDef.getPrefix(qname.getNamespaceURI());
        }
        return prefix;
    }

}
