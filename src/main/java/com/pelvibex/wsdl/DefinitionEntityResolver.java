/*
 * Resolves schema imports against the inline schemas of a WSDL definition and of the definitions
 * it imports. The constructor gathers every reachable definition and maps each inline schema's
 * targetNamespace to its extensibility element. resolveResource then serves a matching schema as a
 * character stream built from its DOM element, and hands every other request to the catalog
 * resolver. One element can be set aside with excludeExtensibilityElement, and requests for its
 * namespace then also go to the catalog resolver.
 */
package com.pelvibex.wsdl;

import com.pelvibex.xml.dom.DOMUtil4;
import com.pelvibex.xml.xsd.XSDResourceResolver;
import com.ibm.wsdl.ImportImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;

import org.apache.xerces.dom.DOMInputImpl;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

public class DefinitionEntityResolver implements LSResourceResolver {
    /**
     * Keys are targetNamespace values; a later schema with the same namespace replaces the earlier
     * entry.
     */
    private Map schemas = new HashMap();
    ExtensibilityElement extExcluded;

    public DefinitionEntityResolver(final Definition def) {
        // The set holds the root definition plus every definition reachable through imports.
        Set defs = WSDLUtil.getAllDefinitions(def);
        Definition[] defArr = (Definition[]) defs.toArray(new Definition[0]);
        toSchemaMap(defArr);
    }

    public Map getSchemaMap() {
        return schemas;
    }

    @SuppressWarnings("unchecked")
    private void toSchemaMap(Definition definition, Set traversedDefs) {
        // A definition without a base URI is keyed by itself, so definitions reached by several
        // paths are walked once and import cycles end.
        Object key = definition.getDocumentBaseURI() != null ? definition.getDocumentBaseURI() : definition;
        if (!traversedDefs.add(key)) return;
        Types types = definition.getTypes();
        if (types != null) {
            List list = types.getExtensibilityElements();
            for (int i = 0; i < list.size(); i++) {
                ExtensibilityElement elm = (ExtensibilityElement) list.get(i);
                schemas.put(WSDLUtil.getElement(elm).getAttribute("targetNamespace"), elm);
            }
        }

        Map imports = definition.getImports();
        for (Object o : imports.values()) {
            List list = (List) o;
            for (int j = 0; j < list.size(); j++) {
                // An import whose definition was not loaded yields null and is skipped.
                Definition def1 = ((ImportImpl) list.get(j)).getDefinition();
                if (def1 != null) toSchemaMap(def1, traversedDefs);
            }
        }
    }

    /**
     * fills a map whose keys are namespace names and values are schema elements
     *
     * @param defs definitions
     */
    private void toSchemaMap(Definition[] defs) {
        // One set is shared across all starting definitions, so a definition already walked from
        // one start is not walked again from another.
        Set traversedDefs = new HashSet();
        for (int i = 0; i < defs.length; i++) {
            Definition def = defs[i];
            toSchemaMap(def, traversedDefs);
        }
    }

    public void excludeExtensibilityElement(ExtensibilityElement elm) {
        this.extExcluded = elm;
    }

    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId,
                                   String baseURI) {
        // Only namespace-based requests use the map: for example, an import of namespace urn:a
        // with no location arrives with a null systemId and looks up urn:a.
        if (systemId == null || systemId.equals(namespaceURI)) {
            ExtensibilityElement elm = (ExtensibilityElement) schemas.get(namespaceURI);
            // The excluded element is compared by reference, not by namespace.
            if (elm != null && extExcluded != elm) {
                LSInput input = new DOMInputImpl();
                input.setPublicId(publicId);
                // The system id falls back in order: the schema's document base URI, then the
                // requested systemId, then baseURI.
                if (elm instanceof Schema)
                    input.setSystemId(((Schema) elm).getDocumentBaseURI());
                if (input.getSystemId() == null) input.setSystemId(systemId);
                if (input.getSystemId() == null) input.setSystemId(baseURI);
                input.setBaseURI(baseURI);
                // The content is the schema's DOM element, read through a character stream instead
                // of being fetched from a location.
                input.setCharacterStream(DOMUtil4.asReader(WSDLUtil.getElement(elm), false, true));
                return input;
            }
            else
                return XSDResourceResolver.getCatalogResolver().resolveResource(type, namespaceURI, publicId, systemId, baseURI);
        }
        else
            return XSDResourceResolver.getCatalogResolver().resolveResource(type, namespaceURI, publicId, systemId, baseURI);
    }
}
