/*
 * Serializes XML through the Xerces XMLSerializer. createOutputFormat turns output properties into
 * an OutputFormat, and createXMLSerializer binds that format to the writer, stream or system id of
 * a StreamResult. sendSource then parses a SAX or stream source with the serializer registered as
 * content, DTD, lexical and declaration handler, so each parse event is written straight out.
 * Callers must build the serializer first and then pass it to sendSource. The StreamSource
 * overload only repackages its input as a SAXSource and delegates.
 */
package com.pelvibex.xml.transform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class XMLSerializerUtil {
	
	/**
	 * A null id gives null. A string that is not an absolute URL, such as "out/a.xml", makes new
	 * URL throw and is treated as a file path instead.
	 */
	public static URL systemID2URL(String systemID) throws MalformedURLException {
		if(systemID == null)
			return null;
		try {
			return new URL(systemID);						
		} catch(MalformedURLException murle) {			
			return new File(systemID).toURL();			
		}
	}
	
	public static XMLSerializer createXMLSerializer(StreamResult result, Properties outputProperties) throws IOException {
		
		
		XMLSerializer serializer = new XMLSerializer(
			createOutputFormat(outputProperties)
		);
		
		// Output target preference is the writer first, then the byte stream, and only when
		// neither is set, the system id opened as a stream.
		if(result.getWriter() != null)
			serializer.setOutputCharStream(result.getWriter());
		else if(result.getOutputStream() != null)
			serializer.setOutputByteStream(result.getOutputStream());			
		else
			serializer.setOutputByteStream(
				openOutputStream(result.getSystemId())
			);
			
		return serializer;			
	}
	
	/**
	 * Strings without a protocol open as plain file paths. File URLs go through toURI so escapes
	 * are decoded, for example "file:/tmp/a%20b.xml" becomes "/tmp/a b.xml". If that URI is
	 * invalid, the raw URL path is used. Any other protocol writes to the URLConnection's output
	 * stream.
	 */
	private static OutputStream openOutputStream(String systemID) throws IOException {
		URL url;
		try {
			url = new URL(systemID);
		} catch(MalformedURLException murle) {
			return new FileOutputStream(systemID);
		}
		if("file".equals(url.getProtocol())) {
			try {
				return new FileOutputStream(new File(url.toURI()));
			} catch(URISyntaxException urise) {
				return new FileOutputStream(url.getPath());
			}
		}
		return url.openConnection().getOutputStream();
	}
	
	public static void sendSource(XMLSerializer serializer, SAXSource source) throws ParserConfigurationException, SAXException, IOException {
			
		org.xml.sax.XMLReader reader = source.getXMLReader();
		if(reader == null)
			reader = newXMLReader();			
					
		// Registering the serializer for DTD, lexical and declaration events lets comments, CDATA
		// and DTD declarations reach the output, not only elements and text.
		reader.setDTDHandler(serializer);		
		reader.setProperty("http://xml.org/sax/properties/lexical-handler", serializer);
		reader.setProperty("http://xml.org/sax/properties/declaration-handler", serializer);
	
		reader.setContentHandler(serializer.asContentHandler());					
				
		// An explicit InputSource wins. The system id is parsed only when the source has none.
		if(source.getInputSource() != null) {				
			reader.parse(source.getInputSource());						
		} else {					
			reader.parse(source.getSystemId());					
		}
	}
	
	/**
	 * Turns off external general and parameter entities and external DTD loading, so parsing does
	 * not fetch other resources. setFeature throws if the factory does not recognize one of these
	 * features.
	 */
	private static XMLReader newXMLReader() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newSAXParser().getXMLReader();
	}
	
	/**
	 * The defaults are: declaration kept, UTF-8, and indentation on. Only the exact value "yes"
	 * switches the two flags, so "indent"="true" turns indenting off.
	 */
	public static OutputFormat createOutputFormat(Properties outputProperties) {
		
		if(outputProperties == null)
			outputProperties = new Properties();
		
		OutputFormat outputFormat = new OutputFormat();
		
		//default values
		
		outputFormat.setPreserveEmptyAttributes(true);
		
		//omit xml declaration
		
		outputFormat.setOmitXMLDeclaration(
			outputProperties.getProperty("omit-xml-declaration", "no").equals("yes")
		);
		
		//encoding
		
		outputFormat.setEncoding(
			outputProperties.getProperty("encoding", "UTF-8")
		);
		
		//indentation properties
		
		outputFormat.setIndenting(
			outputProperties.getProperty("indent", "yes").equals("yes")
		);
			
		// The indent width is fixed at two spaces, whatever the properties say.
		outputFormat.setIndent(2);

		return outputFormat;
	}
	
	public static void sendSource(XMLSerializer serializer, StreamSource source) throws ParserConfigurationException, SAXException, IOException {
		String systemId = source.getSystemId();
		// Carries over the system id, reader and input stream so relative references still resolve
		// after the source is repackaged.
		InputSource inSource = new InputSource(systemId);
        inSource.setCharacterStream(source.getReader());
        inSource.setByteStream(source.getInputStream());		        
        SAXSource saxSource = new SAXSource(inSource);
        saxSource.setSystemId(source.getSystemId());
        sendSource(serializer, saxSource);
	}

	/**
	 * Demonstration run that serializes the same file twice to standard output: first through the
	 * helpers, then with a reader wired by hand that registers no declaration handler.
	 */
	public static void main(String[] args) throws Exception {
		StreamSource source = new StreamSource("d:/test.xml");
		
		XMLSerializer serializer = createXMLSerializer(new StreamResult(System.out), null);
		
		sendSource(serializer, source);
		
		System.out.println("--------------------------------------");
		
		serializer = 
			new XMLSerializer(
				System.out, 
				XMLSerializerUtil.createOutputFormat(null)
			);
			
		XMLReader reader = newXMLReader();			
				
		reader.setDTDHandler(serializer);	
		reader.setProperty("http://xml.org/sax/properties/lexical-handler", serializer);
		reader.setContentHandler(serializer.asContentHandler());			
		reader.parse(new InputSource("d:/test.xml"));
	}
}
