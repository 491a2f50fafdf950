package com.pelvibex.xml.xsl;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.om.NamePool;

import java.io.Reader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

public class XSLUtil
{
    public static PreparedStyleSheet readXSL(String systemId) throws TransformerConfigurationException
    {
	return readXSL(new StreamSource(systemId));
    }

    public static PreparedStyleSheet readXSL(Source source) throws TransformerConfigurationException
    {
	NamePool.setDefaultNamePool(new NamePool()); // reset the namepool
	TransformerFactoryImpl tf = new TransformerFactoryImpl();
	tf.getConfiguration().optimize = false;
	return (PreparedStyleSheet)tf.newTemplates(source);
    }

    public static PreparedStyleSheet readXSL(Reader reader) throws TransformerConfigurationException
    {
	return readXSL(new StreamSource(reader));
    }

    public static void main(String[] args) throws TransformerConfigurationException
    {
	readXSL(args[0]);
    }
}
