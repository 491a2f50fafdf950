package com.pelvibex.xml.sax;

import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.util.XMLCatalogResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SAXUtil {
    private SAXUtil() {
    }

    /**
     * Resolves every entity to empty content, so that no DTD is read.
     */
    public static final EntityResolver NO_DTD_RESOLVER = new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
            // A new InputSource on each call, since a reader is consumed when read.
            return new InputSource(new StringReader(""));
        }
    };

    private static XMLCatalogResolver catalogResolver;

    /**
     * @param namespaceAware   whether the parser reports namespaces
     * @param namespacePrefixes whether the parser reports qualified names and xmlns attributes
     * @param validating       whether the parser validates
     */
    public static SAXParserFactory createSAXParserFactory(boolean namespaceAware, boolean namespacePrefixes, boolean validating)
            throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setValidating(validating);
        // setFeature throws when the factory does not know or support the feature.
        factory.setFeature("http://xml.org/sax/features/namespace-prefixes", namespacePrefixes);
        return factory;
    }

    public static SAXParser createSAXParser(boolean namespaceAware, boolean namespacePrefixes, boolean validating)
            throws ParserConfigurationException, SAXException {
        return createSAXParserFactory(namespaceAware, namespacePrefixes, validating).newSAXParser();
    }

    /**
     * @return the resolver of the catalog files named, separated by ';', in system property
     *         <code>xml.catalog.files</code>
     */
    public static synchronized XMLCatalogResolver getCatalogResolver() {
        // Created on the first call only; synchronized so that concurrent first calls share one
        // resolver. Later changes to the property are not seen.
        if(catalogResolver == null) {
            String files = System.getProperty("xml.catalog.files");
            // Without the property, null is passed as the list of catalogs.
            catalogResolver = new XMLCatalogResolver(files == null ? null : files.split(";"));
        }
        return catalogResolver;
    }
}
