/*
 * Serializes an arbitrary object model as XML. It wraps the model in an ObjectInputSource and
 * pairs it with an ObjectXMLReader in a SAXSource, and a JAXP Transformer pulls the reader's SAX
 * events into the given Result. The options set the reader's recursion limit and suggested
 * namespace prefixes, and the transformer's indentation and XML declaration.
 */
package com.pelvibex.xml.infoset;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.transform.TransformerUtil;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class InfosetUtil {
  public static void generateSampleXML(Object model, Result result,
                                       Navigator navigator,
                                       XMLInfoSetMapper infoset,
                                       StringConvertor clarkNameConvertor,
                                       StringConvertor textConvertor,
                                       SampleXMLOptions options)
      throws TransformerException {
    ObjectXMLReader xmlReader =
        new ObjectXMLReader(infoset, navigator, clarkNameConvertor,
                            textConvertor);

    // The options default to a depth of 3. The reader's own default of -1 turns the recursion
    // check off.
    xmlReader.maximumRecursionDepth = options.recursionDepth;
    try {
      // The property is set only when a prefix map is supplied. If the reader rejects it, the
      // stack trace is printed and generation goes on without it.
      if(options.suggestedNamespacePrefixes!=null)
      xmlReader.setProperty("SuggestedNamespacePrefixes",
                            options.suggestedNamespacePrefixes);
    } catch (SAXNotRecognizedException e) {
      e.printStackTrace();
    } catch (SAXNotSupportedException e) {
      e.printStackTrace();
    }
    Transformer transformer =  TransformerUtil.createTransformer(null, options.indent, options.omitXMLDeclaration);

    // The transformer calls the reader's parse with the ObjectInputSource, which routes to the
    // object-model walk.
    transformer.transform(new SAXSource(xmlReader, new ObjectInputSource(model)),
                          result);

  }
}
