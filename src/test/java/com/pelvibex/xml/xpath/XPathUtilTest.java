/*
 * Parses XPath expressions against a namespace context and prints them back three ways: a compact
 * form that keeps //, a complete form that spells out abbreviated steps, and a one-word label for
 * the outermost operator. A syntax error must come out as a static error.
 */
package com.pelvibex.xml.xpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvibex.xml.saxon.SaxonUtil;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathException;

import org.junit.Test;

public class XPathUtilTest
{
    private static StandaloneContext context()
    {
        StandaloneContext context = new StandaloneContext();
        context.declareNamespace("po", "urn:po");
        return context;
    }

    @Test
    public void parsesAndPrintsBack() throws Exception
    {
        // The po prefix only resolves because context() declared it.
        Expression e = XPathUtil.readXPath("/po:order/po:item[@sku = \"A1\" and po:qty > 1]/po:price | //po:x", context());
        // Every binary operation gets parentheses, and string literals switch to single quotes.
        assertEquals("(/po:order/po:item[((@sku = 'A1') and (po:qty > 1))]/po:price | //po:x)", SaxonUtil.toXPath(e));
        assertEquals("(/po:order/po:item[((@sku = 'A1') and (po:qty > 1))]/po:price | /descendant-or-self::node()/po:x)",
            new XPathCompleteStringConvertor().toString(e));
        // The short converter names only the outermost operator, here the union.
        assertEquals("|", XPathStringConvertor.getInstance().toString(e));
        assertEquals("and", XPathStringConvertor.getInstance().toString(XPathUtil.readXPath("1 = 1 and 2 = 2")));
    }

    @Test
    public void printsVariablesAndQuantifiers() throws Exception
    {
        // Sequence items print with spaces around the comma, and the satisfies and return bodies
        // are parenthesized.
        assertEquals("some $i in (1 , 2) satisfies ($i > 1)",
            SaxonUtil.toXPath(XPathUtil.readXPath("some $i in (1,2) satisfies $i > 1")));
        assertEquals("for $i in (1 , 2) return ($i * 2)",
            new XPathCompleteStringConvertor().toString(XPathUtil.readXPath("for $i in (1,2) return $i * 2")));
    }

    @Test
    public void syntaxErrorIsStatic()
    {
        try
        {
            // The unclosed parenthesis makes parsing fail before any evaluation.
            XPathUtil.readXPath("/po:order/(", context());
            fail();
        }
        catch (XPathException.Static e)
        {
            assertTrue(e.getMessage(), e.getMessage().indexOf("syntax error") != -1);
        }
    }
}
