/*
 * Compiles an XSLT stylesheet with Saxon's TransformerFactoryImpl from a system id, a Source or a
 * Reader. It records each named template's display name in TEMPLATE_NAMES. Every compile first
 * installs a fresh default NamePool, so earlier stylesheets' name codes no longer resolve through
 * it.
 */
package com.pelvibex.xml.xsl;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.om.NamePool;

import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

public class XSLUtil
{
    /** Name of each named template compiled by readXSL, keyed by the Template. */
    public static final Map TEMPLATE_NAMES = new WeakHashMap();

    public static PreparedStyleSheet readXSL(String systemId) throws TransformerConfigurationException
    {
	return readXSL(new StreamSource(systemId));
    }

    public static PreparedStyleSheet readXSL(Source source) throws TransformerConfigurationException
    {
	// Must run before newTemplates so this stylesheet's name codes and the lookups below use the
	// same pool.
	NamePool.setDefaultNamePool(new NamePool()); // reset the namepool
	TransformerFactoryImpl tf = new TransformerFactoryImpl();
	PreparedStyleSheet ps = (PreparedStyleSheet)tf.newTemplates(source);
	// Keys of the named template table are Integer name codes, converted to display names through
	// the new default pool.
	for(Iterator iter = ps.getExecutable().getNamedTemplateTable().entrySet().iterator(); iter.hasNext(); ){
	    Map.Entry entry = (Map.Entry)iter.next();
	    TEMPLATE_NAMES.put(entry.getValue(), NamePool.getDefaultNamePool().getDisplayName(((Integer)entry.getKey()).intValue()));
	}
	return ps;
    }

    public static PreparedStyleSheet readXSL(Reader reader) throws TransformerConfigurationException
    {
	return readXSL(new StreamSource(reader));
    }

    public static void main(String[] args) throws TransformerConfigurationException
    {
	// Compiles the stylesheet whose location is the first argument.
	readXSL(args[0]);
    }
}
