package com.pelvibex.xml.sax;

import java.io.CharArrayWriter;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler that builds an object from the elements it reads. An element it does not take
 * itself is handed to a child writer, which gives the reader back to its parent at the
 * end of that element.
 */
public abstract class AbstractXMLWriter extends DefaultHandler {
    protected XMLReader reader;
    protected AbstractXMLWriter parent;
    protected Object object;

    /**
     * Text read since the last start tag.
     */
    protected final CharArrayWriter contents = new CharArrayWriter();

    /**
     * Elements taken by this writer and not yet closed; at 0 the writer gives the reader back.
     */
    private int depth = 0;

    public void parse(XMLReader reader, InputSource input) throws IOException, SAXException {
        this.reader = reader;
        reader.setContentHandler(this);
        reader.parse(input);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * @return <code>false</code> to hand the element to the writer of {@link #createXMLWriter}
     */
    protected abstract boolean _startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException;

    protected void _endElement(String uri, String localName, String qName) throws SAXException {
    }

    /**
     * @return the writer for an element this writer does not take, or <code>null</code>
     */
    protected AbstractXMLWriter createXMLWriter(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        return null;
    }

    /**
     * Gives the reader back to the parent writer.
     */
    protected void switchWriter(AbstractXMLWriter parent) {
        reader.setContentHandler(parent);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // So at endElement, contents holds only the text read since the latest start tag.
        contents.reset();
        if(!_startElement(uri, localName, qName, atts)) {
            // The child gets the same start event, so its depth counts this element and it hands
            // back at the matching end tag.
            AbstractXMLWriter child = createXMLWriter(uri, localName, qName, atts);
            if(child != null) {
                child.parent = this;
                child.reader = reader;
                reader.setContentHandler(child);
                child.startElement(uri, localName, qName, atts);
                return;
            }
        }
        // Reached when this writer takes the element, or when there is no child writer for it.
        depth++;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        _endElement(uri, localName, qName);
        // A writer without parent keeps the reader.
        if(--depth == 0 && parent != null)
            switchWriter(parent);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        contents.write(ch, start, length);
    }
}
