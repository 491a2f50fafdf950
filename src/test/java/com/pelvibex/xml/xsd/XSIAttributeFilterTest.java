/*
 * Runs a small instance document through a transformer built from a parsed schema and checks the
 * xsi attributes it adds. Each element gets xsi:type from its schema type, and the empty po:note
 * element also gets xsi:nil="true".
 */
package com.pelvibex.xml.xsd;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class XSIAttributeFilterTest
{
    @Test
    public void addsTypeAndNil() throws Exception
    {
        String xml = "<po:order xmlns:po='urn:po'><po:item><po:qty>2</po:qty></po:item><po:note/></po:order>";
        StringWriter out = new StringWriter();
        new XSIAttributeFilter(XSDUtil.readXSD(getClass().getResource("po.xsd").toString()))
            .transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
        // Runs of whitespace become one space, so the substring checks do not depend on serializer
        // indentation; that is why item and qty are joined by a single space in the expected text.
        String text = out.toString().replaceAll("\\s+", " ");
        assertTrue(text, text.matches(".*<po:order [^>]*xsi:type=\"po:OrderType\".*"));
        assertTrue(text, text.indexOf("<po:item xsi:type=\"po:ItemType\"> <po:qty xsi:type=\"xsd:int\">2</po:qty>") != -1);
        assertTrue(text, text.indexOf("<po:note xsi:type=\"xsd:string\" xsi:nil=\"true\"/>") != -1);
    }
}
