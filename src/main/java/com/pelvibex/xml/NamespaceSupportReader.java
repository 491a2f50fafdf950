/*
 * Passes SAX events on while mirroring namespace scopes in an XNamespaceSupport. An element's
 * prefix mappings arrive before its startElement, so its context has to be pushed first. Whichever
 * of startPrefixMapping or startElement runs first pushes it, and the flag stops a second push.
 * endElement pops it.
 */
package com.pelvibex.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Filter that keeps track of the namespace declarations in scope.
 */
public class NamespaceSupportReader extends XMLFilterImpl {
    protected XNamespaceSupport nsSupport = new XNamespaceSupport();
    private boolean contextPushed = false;

    public XNamespaceSupport getNamespaceSupport() {
        return nsSupport;
    }

    public void startDocument() throws SAXException {
        nsSupport.reset();
        contextPushed = false;
        super.startDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        pushContext();
        nsSupport.declarePrefix(prefix, uri);
        super.startPrefixMapping(prefix, uri);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        pushContext();
        // Cleared so the next element's prefix mappings open a new context instead of adding to
        // this one.
        contextPushed = false;
        super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        nsSupport.popContext();
        super.endElement(uri, localName, qName);
    }

    private void pushContext() {
        if(!contextPushed) {
            nsSupport.pushContext();
            contextPushed = true;
        }
    }
}
