/*
 * Handles an element start by running a NestedElementCreator on the shared reader and the
 * element's names and attributes, writing into a fresh StringWriter that is then stored through
 * setObject; element ends pass straight to the superclass.
 */
package com.pelvibex.xml.sax;

import java.io.StringWriter;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NestedElementWriter extends AbstractXMLWriter
{
	protected boolean _startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		try
		{
			// create and initialize the replacing source
			StringWriter sw = new StringWriter();
			NestedElementCreator creator = new NestedElementCreator(new StreamResult(sw),true,true);
			creator.start(reader, uri, localName, qName, attributes);
			setObject(sw);
		} catch (TransformerConfigurationException e)
		{
			// A configuration failure from the creator is wrapped so the method throws only
			// SAXException.
			throw new SAXException(e);
		}
		return true;
	}

	public void _endElement(String uri, String localName, String qName) throws SAXException
	{
		super._endElement(uri, localName, qName);
	}
}
