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
        // Kept to give the reader back and to pass it the end tag of the copied element.
        previous = reader.getContentHandler();
        depth = 0;
        startDocument();
        // This start tag was already reported to the previous handler, so it is copied before the
        // switch; depth becomes 1.
        startElement(uri, localName, qName, atts);
        reader.setContentHandler(this);
    }

    /**
     * The reader's mappings are declared on the next copied element.
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        declarePrefix(prefix, uri);
    }

    /**
     * Nothing to do: endElement pops the copy's contexts.
     */
    public void endPrefixMapping(String prefix) {
    }

    /**
     * Copies an element; prefixes declared outside the copied element are declared again.
     */
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        depth++;
        declareInScope(qName, uri);
        for (int i = 0; i < atts.getLength(); i++) {
            String name = atts.getQName(i);
            // xmlns attributes are skipped; namespaces are declared through prefix mappings and
            // declareInScope.
            if(name.equals("xmlns") || name.startsWith("xmlns:"))
                continue;
            // The attribute's prefix is bound to its URI in the copy, so addAttribute reuses it.
            if(name.indexOf(':') > 0)
                declareInScope(name, atts.getURI(i));
            addAttribute(atts.getURI(i), atts.getLocalName(i), atts.getValue(i));
        }
        startElement(uri, localName);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        endElement();
        // At the end of the copied element the document is closed, and the end tag goes to the
        // handler that saw its start tag.
        if(--depth == 0) {
            endDocument();
            reader.setContentHandler(previous);
            previous.endElement(uri, localName, qName);
        }
    }

    private void declareInScope(String qName, String uri) throws SAXException {
        int index = qName.indexOf(':');
        String prefix = index < 0 ? "" : qName.substring(0, index);
        String inScope = nsSupport.getURI(prefix);
        // Declares only when the copy binds the prefix to another URI; an unbound prefix counts as
        // "".
        if(!uri.equals(inScope == null ? "" : inScope))
            declarePrefix(prefix, uri);
    }
}
