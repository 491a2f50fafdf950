/*
 * Supplies schema documents from an in-memory XSModel, for both DOM LS resource requests and SAX
 * entity requests. A requested namespace that the model contains is serialized to bytes and
 * returned as a stream. Otherwise resolveEntity returns null, and resolveResource defers to the
 * base resolver or, when there is none, to the catalog resolver.
 */
package com.pelvibex.xml.xsd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XSModelResourceResolver implements LSResourceResolver, EntityResolver{
    XSModel schema = null;
    List excludeWSDLs = Collections.EMPTY_LIST;
    LSResourceResolver baseResolver = null;
    Properties namespaces;

    public XSModelResourceResolver(XSModel schema) {
        this(schema, null);
    }
    
    /**
     * namespaces maps system IDs to namespace URIs for resolveEntity; with null, the system ID
     * itself is looked up as a namespace.
     */
    public XSModelResourceResolver(XSModel schema, Properties namespaces) {
        this.schema = schema;
        this.namespaces = namespaces;
    }

    /**
     * No namespace map is set here, so resolveEntity treats system IDs as namespace URIs.
     */
    public XSModelResourceResolver(XSModel schema, List excludeWSDLs, LSResourceResolver baseResolver) {
        this.schema = schema;
        this.excludeWSDLs = excludeWSDLs;
        this.baseResolver = baseResolver;
    }

    private InputStream resolveNamespace(String namespaceURI) throws IOException {
        if(namespaceURI == null)
            return null;

        XSNamespaceItemList nsItems = schema.getNamespaceItems();
        // The first namespace item whose namespace equals the request is serialized in full into
        // memory; a null or unknown namespace yields null.
        for(int i=0; i<nsItems.getLength(); i++)
            if(namespaceURI.equals(nsItems.item(i).getSchemaNamespace())) {
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    XSDUtil.serialize(schema, namespaceURI, new StreamResult(os));
                    return new ByteArrayInputStream(os.toByteArray());

                } catch(Exception e) {
                    // Serialization failures reach callers as an IOException with the original
                    // cause attached.
                    throw (IOException)new IOException().initCause(e);
                }
            }

        return null;
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // A system ID missing from the map gives null, so the parser falls back to its own
        // resolution.
        InputStream inStream = resolveNamespace(namespaces == null ? systemId : namespaces.getProperty(systemId));
        return inStream != null ? new InputSource(inStream) : null;
    }

    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        InputStream inStream;
        try {
            inStream = resolveNamespace(namespaceURI);
        } catch(IOException ex) {
            // resolveResource cannot declare IOException, so the failure is rethrown unchecked.
            throw new RuntimeException(ex);
        }

        if(inStream != null) {
            LSInput lsInput = new DOMInputImpl();

            lsInput.setPublicId(publicId);
            lsInput.setSystemId(systemId);
            lsInput.setBaseURI(baseURI);
            lsInput.setByteStream(inStream);
            return lsInput;
        }
        // The base resolver, set only by the three-argument constructor, takes precedence over the
        // catalog resolver.
        return baseResolver != null ? baseResolver.resolveResource(type, namespaceURI, publicId, systemId, baseURI) :
                                      XSDResourceResolver.getCatalogResolver().resolveResource(type, namespaceURI, publicId, systemId, baseURI);
    }
}
