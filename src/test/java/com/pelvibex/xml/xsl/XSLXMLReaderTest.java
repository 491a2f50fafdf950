/*
 * Each XMLReader under test is fed as the SAX source of an identity transform, and the serialized
 * text is searched for chosen fragments. The Saxon-based reader is tried with a stylesheet URL and
 * with an already compiled stylesheet wrapped in ObjectInputSource. The older XSLXMLReader is
 * tried with a URL.
 */
package com.pelvibex.xml.xsl;

import static org.junit.Assert.assertTrue;

import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.saxon.SaxonXMLReader;

import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Rebuilds stylesheet source from the compiled stylesheet, as the readers' mains do.
 */
public class XSLXMLReaderTest
{
    /**
     * A factory transformer created with no stylesheet copies SAX events unchanged, so the
     * returned string is exactly what the reader emitted for the input.
     */
    static String rebuild(XMLReader reader, InputSource input) throws Exception
    {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new SAXSource(reader, input), new StreamResult(out));
        return out.toString();
    }

    /**
     * Plain substring search: attribute order inside a fragment matters, but the order of
     * fragments relative to each other does not. A miss reports the fragment together with the
     * whole text.
     */
    private static void assertContains(String text, String[] parts)
    {
        for (int i = 0; i < parts.length; i++)
            assertTrue(parts[i] + " in " + text, text.indexOf(parts[i]) != -1);
    }

    @Test
    public void saxonReaderRebuildsStylesheet() throws Exception
    {
        String text = rebuild(new SaxonXMLReader(), new InputSource(XSLUtilTest.resource("sample.xsl")));
        // The fragments show the rebuilt form: the when test is printed parenthesised with >
        // escaped as &gt;, a second when carries test "true", and with-param lists select before
        // name.
        assertContains(text, new String[]{
            "xmlns:po=\"urn:po\"", "version=\"2.0\"", "<xsl:output indent=\"yes\" method=\"xml\"/>",
            "<xsl:template name=\"footer\">", "<xsl:template match=\"/po:order\">",
            "<xsl:for-each select=\"po:item\"><xsl:sort select=\"@sku\" order=\"descending\"/>",
            "<xsl:choose><xsl:when test=\"(po:qty &gt; 1)\">", "<xsl:when test=\"true\"><xsl:text>one</xsl:text>",
            "<xsl:call-template name=\"footer\"><xsl:with-param select=\"count(po:item)\" name=\"count\"/>"});
    }

    @Test
    public void compiledStylesheetAsInput() throws Exception
    {
        // Here the reader receives the compiled PreparedStyleSheet itself rather than a URL, so it
        // must rebuild the text from the executable alone; the value-of shows the rebuilt concat
        // expression.
        String text = rebuild(new SaxonXMLReader(), new ObjectInputSource(XSLUtil.readXSL(XSLUtilTest.resource("sample.xsl"))));
        assertContains(text, new String[]{"<xsl:template name=\"footer\">", "<total><xsl:value-of select=\"concat('items: ',$count)\""});
    }

    @Test
    public void olderReaderRebuildsStylesheet() throws Exception
    {
        // The older reader is held to fewer fragments than the Saxon reader: template heads,
        // choose and the call-template with its parameter.
        String text = rebuild(new XSLXMLReader(), new InputSource(XSLUtilTest.resource("sample.xsl")));
        assertContains(text, new String[]{
            "<xsl:template name=\"footer\">", "<xsl:template match=\"/po:order\">", "<xsl:choose>",
            "<xsl:call-template name=\"footer\"><xsl:with-param select=\"count(po:item)\" name=\"count\"/>"});
    }
}
