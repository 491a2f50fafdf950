package pelvibex.jms.util;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtil implements UtilErrorCodes
{
    private static final Resources rResources = ResourceManager.getPackageResources(XMLUtil.class);

    private static DocumentBuilderFactory documentBuilderFactory
        = createDocumentBuilderFactory();


    /**
     * @param xml xml string
     * @return the parsed document
     * @throws PelvibexException <code>PelvibexException</code> with error code "INVALID_ARGUMENTS_ERROR"
     *             and key "documentFactoryIsNull", if the document builder factory is null.
     *             <code>PelvibexException</code> with error code "EXCEPTION_OCCURRED_ERROR"
     *             and key "parseException", if the builder cannot be created or parsing fails.
     */
    public static Document createDocument(String xml) throws PelvibexException
    {
    	// A null string fails here with NullPointerException, outside the PelvibexException
    	// wrapping.
    	return createDocument(new StringReader(xml));
    }

    public static Document createDocument(StringReader xml) throws PelvibexException
    {
    	return createDocument(new InputSource(xml));
    }

    public static Document createDocument(InputSource isource) throws PelvibexException
    {
        DocumentBuilder builder = null;

		// The factory is null only when its creation failed during class loading; every call then
		// throws here rather than retrying.
		if(documentBuilderFactory == null)
            throw new PelvibexException(XMLUtil.class, "INVALID_ARGUMENTS_ERROR", "error.xmlutil.createDocument.documentFactoryIsNull");


        try
        {
            // The factory is shared, so builder creation is serialized
            synchronized (documentBuilderFactory)
            {
                builder = documentBuilderFactory.newDocumentBuilder();
            }
        }
        catch (ParserConfigurationException e)
        {
            throw new PelvibexException(XMLUtil.class, "EXCEPTION_OCCURRED_ERROR", "error.xmlutil.createDocument.parseException", e);
        }

        try
        {
            // Each call gets its own builder, so parsing needs no lock; a DocumentBuilder is not
            // meant to be shared between threads.
            return builder.parse(isource);
        }
        catch(Exception e)
        {
            // Catches every exception, including parse and I/O failures and a null source, and
            // reports all under the same key.
            throw new PelvibexException(XMLUtil.class, "EXCEPTION_OCCURRED_ERROR", "error.xmlutil.createDocument.parseException", e);
        }
    }



    private static DocumentBuilderFactory createDocumentBuilderFactory()
    {
        DocumentBuilderFactory documentBuilderFactory = null;
        try
        {
            // Step 1: create a DocumentBuilderFactory
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Set namespaceAware to true to get a DOM Level 2 tree with nodes
            // containing namespace information. By default, this is set to false.
            documentBuilderFactory.setNamespaceAware(true);
            // Do not resolve external entities or DTDs
            disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(documentBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        }
        catch (Exception e)
        {
            // A failure leaves the factory null instead of aborting class initialization.
            documentBuilderFactory = null;
        }

        return documentBuilderFactory;
    }

    /**
     * An unsupported feature is skipped so the factory is still usable; the other settings still
     * apply.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature)
    {
        try
        {
            factory.setFeature(feature, false);
        }
        catch (ParserConfigurationException e)
        {
            // feature not supported by this parser
        }
    }


}
