/*
 * Writer subclass whose element-start hook accepts every element.
 */
package com.pelvibex.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GarbageXMLWriter extends AbstractXMLWriter
{
    protected boolean _startElement(String uri, String name, String qname, Attributes atts) throws SAXException
    {
        // Arguments are ignored, so the result is the same for every element.
        return true;
    }
}
