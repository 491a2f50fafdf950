/*
 * Helpers for working with DOM: they build JAXP factories and builders with a chosen namespace
 * setting, serialize any node through a transformer from TransformerUtil, collect an element's
 * direct text, and switch a Xerces DOMParser into schema validation. Every serialize overload ends
 * in the Result-based one, which builds a new transformer on each call.
 */
package com.pelvibex.xml.dom;

import com.pelvibex.xml.transform.TransformerUtil;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

public class DOMUtil
{
    /**
     * Only namespace awareness is set, so validation and every other option keep the factory's
     * defaults.
     */
    public static DocumentBuilderFactory createDOMFactory(boolean namespaceAware)
    {
        DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        return factory;
    }

    /**
     * A null resolver or handler is skipped, so the builder keeps its own default for that role.
     */
    public static DocumentBuilder createDOMBuilder(boolean namespaceAware,
                                                   EntityResolver entityResolver,
                                                   ErrorHandler errorHandler)
            throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = createDOMFactory(namespaceAware);

        DocumentBuilder builder = factory.newDocumentBuilder();

        if (entityResolver != null) {
            builder.setEntityResolver(entityResolver);
        }

        if (errorHandler != null) {
            builder.setErrorHandler(errorHandler);
        }

        return builder;
    }

    /**
     * DOMSource takes any Node, so a whole Document or just one subtree can be written; the two
     * flags go straight to TransformerUtil.createTransformer.
     */
    public static void serialize(Node node, Result result,
                                 boolean indent, boolean omitXMLDeclaration)
            throws TransformerException
    {
        Transformer transformer =
                TransformerUtil.createTransformer(null, indent, omitXMLDeclaration);
        DOMSource domSource = new DOMSource(node);
        transformer.transform(domSource, result);
    }

    /**
     * Wraps the writer in a StreamResult and delegates, so character encoding is left to the
     * writer.
     */
    public static void serialize(Node node, Writer writer, boolean indent, boolean omitXMLDeclaration)
            throws TransformerException
    {
        serialize(node, new StreamResult(writer), indent, omitXMLDeclaration);
    }

    /**
     * Wraps the byte stream in a StreamResult and delegates, so the transformer does the encoding.
     */
    public static void serialize(Node node, OutputStream os, boolean indent, boolean omitXMLDeclaration)
            throws TransformerException
    {
        serialize(node, new StreamResult(os), indent, omitXMLDeclaration);
    }

    /**
     * Joins only the direct Text and CDATA children, so text inside nested elements is left out:
     * for <a>x<b>y</b>z</a> the result is "xz". A non-element node gives null, and an element with
     * no text children gives "".
     */
    public static String getTextContent(Node node)
    {
        if (node.getNodeType() != node.ELEMENT_NODE) {
            return null;
        }

        StringBuffer result = new StringBuffer();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node child = nodes.item(i);

            short type = child.getNodeType();
            if (type == Node.TEXT_NODE ||
                type == Node.CDATA_SECTION_NODE) {
                result.append(child.getNodeValue());
            }
        }
        return result.toString();
    }

    /**
     * Each entry is a namespace and a schema location, and together they form the space-separated
     * "ns uri ns uri" list that Xerces reads. For {urn:a=a.xsd, urn:b=b.xsd} the value is "urn:a
     * a.xsd urn:b b.xsd", with pairs in Properties iteration order. Empty Properties give an empty
     * list.
     */
    public static void enableSchemaValidation(DOMParser parser,
                                              Properties schemas,
                                              boolean fullChecking)
            throws SAXException
    {
        StringBuffer schemaLocation = new StringBuffer();

        for (Iterator iter = schemas.entrySet().iterator(); iter.hasNext();) {
           Map.Entry entry = (Map.Entry)iter.next();
           String ns = String.valueOf(entry.getKey());
           String uri = String.valueOf(entry.getValue());
           // A space inside a location would split it into two tokens in the space-delimited list,
           // so it is rejected.
           if (uri.indexOf(' ') != -1) {
               throw new IllegalArgumentException("uri shouldn't contain space");
           }
           // Adds a separator only between pairs, so the list has no leading space.
           if (schemaLocation.length() > 0) {
               schemaLocation.append(' ');
           }
           schemaLocation.append(ns + ' ' + uri);
        }

        parser.setFeature("http://apache.org/xml/features/validation/schema", true);
        // Full checking is only ever turned on here, never off.
        if (fullChecking) {
            parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
        }
        parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",
                            schemaLocation.toString());
    }

    /**
     * For documents whose elements have no namespace: the single schema is given by its system id
     * rather than by namespace and location pairs.
     */
    public static void enableSchemaValidation(DOMParser parser,
                                              String systemId,
                                              boolean fullChecking)
            throws SAXException
    {
        parser.setFeature("http://apache.org/xml/features/validation/schema", true);
        if (fullChecking) {
            parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
        }
        parser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                            systemId);
    }

    /**
     * Builds a document with one prefixed, namespaced root element, prints how many attributes
     * that element has, then writes the document indented and without an XML declaration to
     * standard error.
     */
    public static void main(String[] args) throws Exception
    {
        Document document = createDOMBuilder(true, null, null).newDocument();

        Element root = document.createElementNS("http://www.google.com", "google:query");

        document.appendChild(root);

        NamedNodeMap map = root.getAttributes();
        int length = map.getLength();
        System.out.println("length = " + length);

        serialize(document, System.err, true, true);

    }
}
