/*
 * Drops character data that is only whitespace from a SAX stream. Text is buffered until the next
 * element start or end, then forwarded as one characters call if any character is not whitespace;
 * ignorable whitespace is discarded.
 */
package com.pelvibex.xml.sax;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class XMLTrimFilter extends XMLFilterImpl {
    public XMLTrimFilter() {
    }

    public XMLTrimFilter(XMLReader xmlReader) {
        super(xmlReader);
    }

    /**
     * Holds the text since the last element boundary and is reset after each flush.
     */
    protected final CharArrayWriter contents = new CharArrayWriter();


    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        writeContents();
        super.startElement(uri, localName, qName, atts);
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        // A parser may split one text run over several calls, so the whole run is buffered before
        // it is judged.
        contents.write(ch, start, length);
    }


    public void ignorableWhitespace(char ch[], int start, int length) {

    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        writeContents();
        super.endElement(uri, localName, qName);
    }

    private final void writeContents() throws SAXException {
        char ch[] = contents.toCharArray();

        // A run of only newlines and spaces is dropped, and an empty buffer counts as whitespace;
        // text with any other character goes on untrimmed.
        if (!isWhiteSpace(ch)) {
            super.characters(ch, 0, ch.length);
        }

        contents.reset();
    }

    private boolean isWhiteSpace(char buffer[]) {
        for (int i = 0; i < buffer.length; i++)
            if (!Character.isWhitespace(buffer[i]))
                return false;
        return true;
    }
}
