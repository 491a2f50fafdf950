/*
 * Converts DTDs to XML Schema with a SAX reader whose events a transformer writes out as text. The
 * tests check the expected schema fragments, that the result compiles as a schema, a mixed-content
 * case, and the error raised by a broken DTD. The last test parses the same DTD directly and
 * generates a sample instance from it.
 */
package com.pelvibex.xml.dtd;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.pelvibex.xml.transform.TransformerUtil;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDParseException;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DTD2XSDXMLReaderTest
{
    /**
     * The target namespace is set on the reader before the transform, since the transform is what
     * drives the reader's parse. The output is a single string with no indentation.
     */
    private static String toXSD(InputSource dtd) throws Exception
    {
        XMLReader reader = new DTD2XSDXMLReader();
        reader.setProperty(DTD2XSDXMLReader.TARGET_NAMESPACE_PROPERTY, "urn:note");
        StringWriter out = new StringWriter();
        TransformerUtil.createTransformer(null, false, true).transform(new SAXSource(reader, dtd), new StreamResult(out));
        return out.toString();
    }

    @Test
    public void convertsDTDToSchema() throws Exception
    {
        String xsd = toXSD(new InputSource(new InputStreamReader(getClass().getResourceAsStream("note.dtd"))));
        assertTrue(xsd, xsd.startsWith("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"urn:note\" targetNamespace=\"urn:note\">"));
        // The expected sequence gives to one-or-more occurrences, from the default single
        // occurrence, and heading zero-or-one.
        assertTrue(xsd, xsd.indexOf("<xsd:sequence><xsd:element minOccurs=\"1\" maxOccurs=\"unbounded\" ref=\"to\"/><xsd:element ref=\"from\"/>"
                + "<xsd:element minOccurs=\"0\" maxOccurs=\"1\" ref=\"heading\"/></xsd:sequence>") != -1);
        // An enumerated attribute becomes a string restriction with one enumeration per allowed
        // value.
        assertTrue(xsd, xsd.indexOf("<xsd:attribute name=\"priority\"><xsd:simpleType><xsd:restriction base=\"xsd:string\">"
                + "<xsd:enumeration value=\"low\"/><xsd:enumeration value=\"high\"/>") != -1);
        assertTrue(xsd, xsd.indexOf("<xsd:element name=\"heading\" type=\"xsd:string\"/>") != -1);
        // newSchema throws if the generated text is not a valid schema, so reaching the end is the
        // check.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new StringReader(xsd)));
    }

    @Test
    public void mixedContentAcceptsChildrenInAnyOrderAndNumber() throws Exception
    {
        // (#PCDATA|a|b)* is the DTD mixed-content form. The instance interleaves text with b, a,
        // a, so the schema must leave order and count free. The validator throws on rejection.
        String xsd = toXSD(new InputSource(new StringReader("<!ELEMENT p (#PCDATA|a|b)*><!ELEMENT a EMPTY><!ELEMENT b EMPTY>")));
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new StringReader(xsd))).newValidator()
                .validate(new StreamSource(new StringReader("<p xmlns=\"urn:note\">x<b/>y<a/><a/></p>")));
    }

    @Test
    public void reportsDTDSyntaxError() throws Exception
    {
        try {
            // The group is never closed with ')', so parsing fails. The transformer wraps the
            // parser's DTDParseException, which is checked as the wrapped cause.
            toXSD(new InputSource(new StringReader("<!ELEMENT note (to,from>")));
            fail();
        } catch (TransformerException e) {
            assertTrue(String.valueOf(e.getException()), e.getException() instanceof DTDParseException);
        }
    }

    @Test
    public void generatesSampleXML() throws Exception
    {
        DTD dtd = new XDTDParser(new InputStreamReader(getClass().getResourceAsStream("note.dtd"))).parse(true);
        StringWriter out = new StringWriter();
        DTDUtil.generateSampleXML(dtd, new StreamResult(out), new SampleXMLOptions("", "note"));
        // Whitespace between tags is dropped so layout does not matter. id and email are matched
        // as any value, priority as one of its two values, and each text element holds the
        // placeholder pcdata.
        String xml = out.toString().replaceAll(">\\s+<", "><");
        assertTrue(xml, xml.matches("<note id=\"[^\"]*\" priority=\"(low|high)\"><to>pcdata</to><from email=\"[^\"]*\">pcdata</from><heading>pcdata</heading></note>\\s*"));
    }
}
