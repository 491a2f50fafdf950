/*
 * Checks the catalogue of built-in XPath functions, how a function signature is rendered as text,
 * and the help page addresses built for a function. It also checks a function added to a
 * standalone context, which shows an argument name where one was given.
 */
package com.pelvibex.xml.saxon;

import static org.junit.Assert.assertEquals;

import com.pelvibex.xml.xpath.XStandaloneContext;

import net.sf.saxon.functions.StandardFunction;
import net.sf.saxon.functions.Tokenize;
import net.sf.saxon.type.Type;

import org.junit.Test;

public class SaxonUtilTest
{
    /**
     * Linear search by name that returns null when no entry matches.
     */
    private static StandardFunction.Entry find(StandardFunction.Entry[] functions, String name)
    {
        for (int i = 0; i < functions.length; i++)
            if (functions[i].name.equals(name))
                return functions[i];
        return null;
    }

    @Test
    public void functionCatalogueAndHelp()
    {
        StandardFunction.Entry[] functions = SaxonUtil.getStandardFunctions();
        // 155 built-in entries, which the registered function in the next test raises to 156.
        assertEquals(155, functions.length);
        StandardFunction.Entry upper = find(functions, "upper-case");
        // The argument type carries ? for an optional single value, followed by the arrow and the
        // result type.
        assertEquals("upper-case(xs:string?) \u2192  xs:string", SaxonStringConvertor.getInstance().toString(upper));
        assertEquals("http://www.saxonica.com/documentation/functions/intro/fn_upper-case.html", SaxonUtil.getFunctionHelpPage(upper).toString());
        // current has a help address with a different prefix from fn functions such as upper-case.
        assertEquals("http://www.saxonica.com/documentation/functions/intro/xslt_current.html",
            SaxonUtil.getFunctionHelpPage(find(functions, "current")).toString());
        assertEquals("http://www.w3.org/TR/xpath-functions/#func-upper-case", SaxonUtil.getW3CFunctionHelpPage(upper).toString());
    }

    @Test
    public void registeredFunctionsShowArgumentNames()
    {
        XStandaloneContext context = new XStandaloneContext();
        // Registers my:split, backed by the Tokenize implementation, in the context.
        StandardFunction.Entry entry = context.register("my:split", Tokenize.class, 0, 2, 2, Type.STRING_TYPE, 1792);
        // Only argument 0 is given a name, so it prints as $input?, while argument 1 prints only
        // its type.
        context.arg(entry, 0, Type.STRING_TYPE, 768, "input");
        context.arg(entry, 1, Type.STRING_TYPE, 512);
        assertEquals(156, SaxonUtil.getFunctions(context).length);
        assertEquals("my:split($input?, xs:string) \u2192  xs:string",
            SaxonStringConvertor.getInstance().toString(context.getFunction("my:split")));
    }
}
