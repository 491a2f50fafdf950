/*
 * Static helpers for DTD work: re-serializing an XML input through a SAX-fed transformer,
 * generating a sample document from a DTD, and choosing a root element name. Each one wires
 * together existing parser, transformer and infoset utilities rather than doing the work itself.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.util.NotFoundException;
import com.pelvibex.xml.dtd.infoset.DTDClarkNameConvertor;
import com.pelvibex.xml.dtd.infoset.DTDSampleValueConvertor;
import com.pelvibex.xml.dtd.infoset.DTDXMLInfoSet;
import com.pelvibex.xml.dtd.infoset.DTDXMLInfoSetNavigator;
import com.pelvibex.xml.infoset.InfosetUtil;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.pelvibex.xml.sax.SAXUtil;
import com.pelvibex.xml.transform.TransformerUtil;
import com.wutka.dtd.DTD;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class DTDUtil{

    public static void removeDocTypeDeclaration(InputSource inputSource,Result output,boolean validate)
            throws ParserConfigurationException,SAXException,TransformerException{
        XMLReader reader = SAXUtil.createSAXParser(true,true,false).getXMLReader();
        // When validation is off, entity lookups, including the external DTD, go to
        // SAXUtil.NO_DTD_RESOLVER instead of the default resolution.
        if(!validate)
            reader.setEntityResolver(SAXUtil.NO_DTD_RESOLVER);
        SAXSource saxSource = new SAXSource(reader,inputSource);
        TransformerUtil.createTransformer(null,true,true).transform(saxSource,output);
    }

    public static void generateSampleXML(DTD dtd,Result output,SampleXMLOptions sampleXMLOptions) throws TransformerException{
        // The same DTD is passed both as the document argument and to the navigator.
        // sampleXMLOptions.fillAttributes is handed to the sample value convertor.
        InfosetUtil.generateSampleXML(dtd,output,new DTDXMLInfoSetNavigator(dtd,sampleXMLOptions),
                DTDXMLInfoSet.XML_INFO_SET,DTDClarkNameConvertor.getInstance(),
                new DTDSampleValueConvertor(sampleXMLOptions.fillAttributes),sampleXMLOptions);
    }

    public static String getElementName(DTD dtd,String rootElement,boolean required) throws NotFoundException{
        if(rootElement == null && !required)
            throw new NotFoundException("RootElement name is not specified: ");
        // A given name that is declared is returned as is. A name that is not declared falls
        // through to the fallback below instead of failing.
        if(rootElement != null && dtd.elements.get(rootElement) != null)
            return rootElement;
        if(dtd.elements.size() == 0)
            throw new NotFoundException("No elements found in the given DTD");
        // The fallback is whichever key the element table's enumeration yields first.
        return (String)dtd.elements.keys().nextElement();
    }
}
