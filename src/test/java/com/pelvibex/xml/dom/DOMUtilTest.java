/*
 * Parses a namespaced document, reads an element's text with a CDATA section merged in, and
 * serializes that element on its own.
 */
package com.pelvibex.xml.dom;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DOMUtilTest
{
    @Test
    public void parsesReadsTextAndSerializes() throws Exception
    {
        String xml = "<server xmlns='urn:profile'><name>fmq<![CDATA[ <1>]]></name></server>";
        Document document = DOMUtil.createDOMBuilder(true, null, null).parse(new InputSource(new StringReader(xml)));
        Element name = (Element)document.getElementsByTagNameNS("urn:profile", "name").item(0);
        // The plain text and the CDATA content are joined, keeping the CDATA's leading space.
        assertEquals("fmq <1>", DOMUtil.getTextContent(name));

        StringWriter writer = new StringWriter();
        // Written alone, the element carries its own namespace declaration, and the brackets that
        // came from CDATA are escaped as text.
        DOMUtil.serialize(name, writer, false, true);
        assertEquals("<name xmlns=\"urn:profile\">fmq &lt;1&gt;</name>", writer.toString());
    }
}
