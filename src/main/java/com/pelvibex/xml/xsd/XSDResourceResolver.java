/*
 * Resolves external resources for schema loading, such as included or imported schemas, by first
 * looking up the systemId and then the namespace URI in an optional caller-supplied map. A String,
 * Reader, InputStream or readable File found there is turned into an LSInput. When the map has no
 * entry, or holds a value type that cannot be used, control falls back to the shared catalog
 * resolver from SAXUtil. The catalog is asked three times in a fixed order, ending with the
 * namespace URI. A shared instance with no map serves callers that only need catalog lookup.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.xml.sax.SAXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.util.XMLCatalogResolver;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * This class is to resolve external resources like XSDS, DTDS etc.. It uses
 * catalog file to resolve these resources. It checks with a Map before passing
 * control on to Catalog Resolver
 * 
 */
public class XSDResourceResolver implements LSResourceResolver {

    /**
     * Keys are system ids or namespace URIs; when null, the map step is skipped entirely and only
     * the catalog is asked.
     */
    protected Map map = null;

    public XSDResourceResolver() {
        this(null);
    }

    public XSDResourceResolver(Map map) {
        this.map = map;
    }

    /**
     * Only systemId and namespaceURI take part in this lookup. For example, if "a.xsd" has no
     * entry but namespace "urn:x" maps to a File, the File is returned.
     */
    protected Object resolve(String type,
            String namespaceURI,
            String publicId,
            String systemId,
            String baseURI) {

        if (map == null)
            return null;

        Object val = null;

        if (systemId != null) {
            val = map.get(systemId);
            if (val != null)
                return val;
        }

        // The namespace is consulted only when the systemId is null or has no entry, so a systemId
        // entry wins over a namespace entry.
        val = namespaceURI != null ? map.get(namespaceURI) : null;

        return val;
    }

    public LSInput resolveResource(String type,
            String namespaceURI,
            String publicId,
            String systemId,
            String baseURI) {

        Object val = resolve(type, namespaceURI, publicId, systemId, baseURI);

        LSInput input;
        if (val != null) {
            input = new DOMInputImpl();
            input.setPublicId(publicId);
            input.setSystemId(systemId);
            input.setBaseURI(baseURI);
            // When the value's type is not handled, a message is printed and resolution continues
            // through the catalog rather than failing.
            if (setResouce(input, val))
                return input;

            System.err.println(getClass() + " can't handle: " + val.getClass());
        }

        XMLCatalogResolver xmlCatalogResolver = SAXUtil.getCatalogResolver();

        // The catalog is first asked by systemId with no namespace, then with the systemId also
        // passed as the namespace, and finally with the real namespace URI.
        if (systemId != null) {
            input = xmlCatalogResolver.resolveResource(type,
                    null,
                    publicId,
                    systemId,
                    baseURI);

            if (input == null) {
                input = xmlCatalogResolver.resolveResource(type,
                        systemId,
                        publicId,
                        systemId,
                        baseURI);
            }

            if (input != null)
                return input;
        }

        // This last attempt may return null, which leaves resolution to the caller's default
        // behaviour.
        input = xmlCatalogResolver.resolveResource(type,
                namespaceURI,
                publicId,
                systemId,
                baseURI);

        return input;
    }

    /**
     * Sets the single LSInput data field matching the value's type and returns true. It returns
     * false for any other type and for a file that is missing or unreadable.
     */
    protected boolean setResouce(LSInput input, Object val) {
        try {
            if (val instanceof String) {
                input.setStringData((String) val);
                return true;
            }

            if (val instanceof Reader) {
                input.setCharacterStream((Reader) val);
                return true;
            }

            if (val instanceof InputStream) {
                input.setByteStream((InputStream) val);
                return true;
            }

            if (val instanceof File) {
                File file = (File) val;

                // A file that does not exist or cannot be read yields false, so the caller falls
                // back to the catalog.
                if (!(file.exists() & file.canRead()))
                    return false;

                // The stream opened here is handed to the LSInput and is not closed by this class.
                input.setByteStream(new FileInputStream((File) val));
                return true;
            }

        } catch (FileNotFoundException e) {
            System.err.println("this should never happen!!!");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Has no map, so it always goes straight to the catalog steps.
     */
    private static final XSDResourceResolver CATALOG_RESOLVER = new XSDResourceResolver();

    public static LSResourceResolver getCatalogResolver() {
        return CATALOG_RESOLVER;
    }
}
