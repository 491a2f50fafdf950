/*
 * Extracts the text of an XML Schema documentation element from a Xerces annotation by SAX-parsing
 * the annotation string with itself as handler. Character data is buffered and cleared at every
 * start and end tag. When an end tag in the XML Schema namespace named documentation arrives, the
 * buffered text is kept.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.sax.SAXUtil;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.xs.XSAnnotation;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XSAnnotationParser extends DefaultHandler implements Namespaces {
    private String documentation;

    /**
     * Holds only the text since the last tag, so for a documentation element with child elements
     * only the text after the last child is captured.
     */
    protected final CharArrayWriter contents = new CharArrayWriter();


    public void startElement(final String namespaceURI, final String localName,
                             final String qName, final Attributes attrs) throws SAXException {
        contents.reset();
    }

    public final void characters(final char[] ch, final int start, final int length) {
        contents.write(ch, start, length);
    }

    public final void endElement(final String uri, final String localName, final String name)
            throws SAXException {

        if ("http://www.w3.org/2001/XMLSchema".equals(uri)) {

            if ("documentation".equals(localName)) {
                // Several documentation elements overwrite each other, so the last one wins.
                documentation = contents.toString();
            }
        }

        contents.reset();
    }

    public String getDocumentation() {
        return documentation;
    }

    public static XSAnnotationParser parse(XSAnnotation annotation) throws SAXException, ParserConfigurationException, IOException {
        SAXParserFactory factory = SAXUtil.createSAXParserFactory(true, true, false);

        SAXParser saxParser = factory.newSAXParser();
        XSAnnotationParser handler = new XSAnnotationParser();
        // getDocumentation() on the returned handler stays null if the annotation has no
        // documentation element.
        saxParser.parse(new InputSource(new StringReader(annotation.getAnnotationString())), handler);
        return handler;
    }
}
