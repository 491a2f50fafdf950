/*
 * Compiles stylesheets through XSLUtil.readXSL and inspects the Saxon result. A valid stylesheet
 * exposes its one named template, and a stylesheet with a syntax error raises
 * TransformerConfigurationException with Saxon's error count in the message.
 */
package com.pelvibex.xml.xsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelvibex.xml.saxon.SaxonUtil;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.instruct.Template;

import java.util.Collection;

import javax.xml.transform.TransformerConfigurationException;

import org.junit.Test;

public class XSLUtilTest
{
    /**
     * Resolves a resource beside this class to a URL string. The other tests in this package reuse
     * it to load the same sample files.
     */
    static String resource(String name)
    {
        return XSLUtilTest.class.getResource(name).toString();
    }

    @Test
    public void compilesAndNamesTemplates() throws Exception
    {
        PreparedStyleSheet ps = XSLUtil.readXSL(resource("sample.xsl"));
        // sample.xsl also has a match="/po:order" template, as the reader tests show, but the
        // named template table holds only named ones, so its size is one.
        Collection templates = ps.getExecutable().getNamedTemplateTable().values();
        assertEquals(1, templates.size());
        assertEquals("footer", SaxonUtil.getTemplateName((Template)templates.iterator().next()));
    }

    @Test
    public void syntaxErrorFailsToCompile()
    {
        try
        {
            XSLUtil.readXSL(resource("bad.xsl"));
            // Reached only if compiling bad.xsl succeeds.
            fail();
        }
        catch (TransformerConfigurationException e)
        {
            assertEquals("Failed to compile stylesheet. 1 error detected.", e.getMessage());
        }
    }
}
