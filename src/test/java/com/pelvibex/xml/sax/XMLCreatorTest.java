package com.pelvibex.xml.sax;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

public class XMLCreatorTest
{
    @Test
    public void writesErrorEventAsEventGeneratorDoes() throws Exception
    {
        StringWriter out = new StringWriter();
        XMLCreator xmlCreator = new XMLCreator(new StreamResult(out), true, false);
        xmlCreator.setOuputProperty("cdata-section-elements", "errorDetail inputMessage");
        xmlCreator.startDocument();
        xmlCreator.startElement("urn:fault", "error");
        xmlCreator.addElement("errorCode", "E1");
        xmlCreator.addElement("errorMessage", "failed <badly>");
        xmlCreator.startElement("errorDetail");
        xmlCreator.addCDATA("java.lang.Exception: x");
        xmlCreator.endElement();
        xmlCreator.startElement("data");
        xmlCreator.startElement("inputMessage");
        xmlCreator.addCDATA("<in/>");
        xmlCreator.endElement();
        xmlCreator.endElement();
        xmlCreator.endElement();
        xmlCreator.endDocument();

        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns0:error xmlns:ns0=\"urn:fault\"><errorCode>E1</errorCode>"
                + "<errorMessage>failed &lt;badly&gt;</errorMessage><errorDetail><![CDATA[java.lang.Exception: x]]></errorDetail>"
                + "<data><inputMessage><![CDATA[<in/>]]></inputMessage></data></ns0:error>",
                out.toString().replaceAll(">\\s+<", "><").trim());
    }

    @Test
    public void nestedElementWriterCopiesElementWithOuterPrefixes() throws Exception
    {
        final NestedElementWriter[] nested = new NestedElementWriter[1];
        AbstractXMLWriter envelope = new GarbageXMLWriter()
        {
            protected boolean _startElement(String uri, String name, String qname, Attributes atts)
            {
                return !name.equals("body");
            }

            protected AbstractXMLWriter createXMLWriter(String uri, String name, String qname, Attributes atts)
            {
                return nested[0] = new NestedElementWriter();
            }
        };
        String xml = "<env xmlns='urn:e' xmlns:p='urn:p'><body><p:a p:x='1'><b>t</b></p:a></body><tail/></env>";
        envelope.parse(SAXUtil.createSAXParser(true, true, false).getXMLReader(), new InputSource(new StringReader(xml)));

        assertEquals("<body xmlns=\"urn:e\"><p:a xmlns:p=\"urn:p\" p:x=\"1\"><b>t</b></p:a></body>",
                nested[0].getObject().toString().replaceAll(">\\s+<", "><").trim());
    }
}
