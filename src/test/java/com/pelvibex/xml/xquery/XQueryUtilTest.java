/*
 * Compiles XQuery files from test resources and prints the compiled query back as text. It also
 * checks that a malformed FLWOR expression is rejected as a static error with a fixed message.
 */
package com.pelvibex.xml.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvibex.xml.saxon.SaxonCompleteStringConvertor;

import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.xpath.XPathException;

import java.io.File;

import org.junit.Test;

public class XQueryUtilTest
{
    private static String path(String name) throws Exception
    {
        // The resource URL is turned into a file system path, which is the form readXQuery
        // receives here.
        return new File(XQueryUtilTest.class.getResource(name).toURI()).getPath();
    }

    @Test
    public void compilesAndPrintsBack() throws Exception
    {
        XQueryExpression query = XQueryUtil.readXQuery(path("sample.xq"), false);
        String text = SaxonCompleteStringConvertor.getInstance().toString(query);
        // The printer puts let, return, if, then and else on separate lines, indenting four spaces
        // per level, and parenthesizes the condition.
        assertTrue(text, text.startsWith("let $t := local:total(/descendant::po:item)\nreturn\n    if(($t gt 10))\n    then\n        <order>\n"));
        assertTrue(text, text.indexOf("/descendant::po:item[(@qty > 1)]") != -1);
        // An empty else branch prints as ().
        assertTrue(text, text.endsWith("    else\n        ()"));
    }

    @Test
    public void brokenFlworIsReported() throws Exception
    {
        try
        {
            XQueryUtil.readXQuery(path("bad.xq"), false);
            fail();
        }
        catch (XPathException.Static e)
        {
            assertEquals("XQuery syntax error", e.getMessage());
        }
    }
}
