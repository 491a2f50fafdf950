/*
 * Serializes the events generated through AbstractXMLReader's methods to a result, using an
 * identity TransformerHandler whose indentation and XML declaration are set from the constructor
 * arguments.
 */
package com.pelvibex.xml.sax;

import com.pelvibex.xml.transform.TransformerUtil;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.InputSource;

/**
 * Writes the events generated through its methods to a result.
 */
public class XMLCreator extends AbstractXMLReader {
    protected TransformerHandler handler;

    public XMLCreator(Result result, boolean indent, boolean omitXMLDeclaration)
            throws TransformerConfigurationException {
        handler = ((SAXTransformerFactory)TransformerFactory.newInstance()).newTransformerHandler();
        TransformerUtil.setOutputProperties(handler.getTransformer(), indent, omitXMLDeclaration);
        handler.setResult(result);
        setContentHandler(handler);
        // The same handler also receives comments and CDATA boundaries.
        lexicalHandler = handler;
    }

    public void setOuputProperty(String name, String value) {
        handler.getTransformer().setOutputProperty(name, value);
    }

    /**
     * Events come only from method calls, so parsing input is not supported.
     */
    public void parse(InputSource input) {
        throw new UnsupportedOperationException();
    }

    public void parse(String systemId) {
        throw new UnsupportedOperationException();
    }
}
