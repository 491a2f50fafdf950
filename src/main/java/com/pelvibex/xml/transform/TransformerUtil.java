package com.pelvibex.xml.transform;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

public final class TransformerUtil {
    private TransformerUtil() {
    }

    /**
     * @param xsl                stylesheet; <code>null</code> gives the identity transformer
     * @param indent             whether the output is indented
     * @param omitXMLDeclaration whether the xml declaration is left out
     * @return the transformer with its output properties set
     */
    public static Transformer createTransformer(Source xsl, boolean indent, boolean omitXMLDeclaration)
            throws TransformerConfigurationException {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Without a stylesheet the source is copied unchanged.
        Transformer transformer = xsl == null ? factory.newTransformer() : factory.newTransformer(xsl);
        setOutputProperties(transformer, indent, omitXMLDeclaration);
        return transformer;
    }

    public static void setOutputProperties(Transformer transformer, boolean indent, boolean omitXMLDeclaration) {
        // Both properties are always set to "yes" or "no", so the factory's defaults never apply.
        transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration ? "yes" : "no");
    }
}
