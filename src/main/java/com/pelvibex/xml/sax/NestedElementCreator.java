package com.pelvibex.xml.sax;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Copies an element that a reader is reading, with all its content, to a result
 * as a document of its own, then gives the reader back to its handler.
 */
public class NestedElementCreator extends XMLCreator {
    private XMLReader reader;
    private ContentHandler previous;
    private int depth;

    public NestedElementCreator(Result result, boolean indent, boolean omitXMLDeclaration)
            throws TransformerConfigurationException {
        super(result, indent, omitXMLDeclaration);
    }

    /**
     * Starts the copy with the start tag the reader has just reported.
     */
    public void start(XMLReader reader, String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        this.reader = reader;
        previous = reader.getContentHandler();
        depth = 0;
        startDocument();
        startElement(uri, localName, qName, atts);
        reader.setContentHandler(this);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        depth++;
        super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if(--depth == 0) {
            endDocument();
            reader.setContentHandler(previous);
            previous.endElement(uri, localName, qName);
        }
    }
}
