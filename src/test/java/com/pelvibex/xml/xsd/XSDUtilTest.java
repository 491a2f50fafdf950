/*
 * Tests XSDUtil against a purchase.xsd test resource that imports schemas in other namespaces. It
 * reads the schema into a Xerces XSModel, serializes one namespace back to schema text, generates
 * a sample instance document, and checks how a schema that cannot be found is reported. Text
 * output is compared after replaceAll(">\\s+<", "><") removes the whitespace between tags, so
 * indentation does not matter.
 */
package com.pelvibex.xml.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import com.pelvibex.xml.infoset.SampleXMLOptions;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.xs.XSModel;
import org.junit.Test;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;

public class XSDUtilTest
{
    static XSModel readPurchase() throws Exception
    {
        return XSDUtil.readXSD(XSDUtilTest.class.getResource("purchase.xsd").toString());
    }

    @Test
    public void readsSchemaWithImport() throws Exception
    {
        XSModel model = readPurchase();
        // containsAll tolerates other namespaces the model lists, such as the XML Schema namespace
        // itself.
        List namespaces = Arrays.asList(XSDUtil.toArray(model.getNamespaces()));
        assertTrue(namespaces.toString(), namespaces.containsAll(Arrays.asList("urn:po", "urn:b")));
        assertNotNull(model.getElementDeclaration("purchaseOrder", "urn:po"));
        assertNotNull(model.getTypeDefinition("Note", "urn:b"));
    }

    @Test
    public void serializesSchemaWithRelativeImport() throws Exception
    {
        StringWriter out = new StringWriter();
        XSDUtil.serialize(readPurchase(), "urn:po", new StreamResult(out));
        String xsd = out.toString().replaceAll(">\\s+<", "><");
        // Expects the serializer's prefixes: xsd for XML Schema, tns for the target namespace and
        // ns0 for the first imported one, which is also used in the note element's type.
        assertTrue(xsd, xsd.startsWith("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"urn:po\" xmlns:ns0=\"urn:b\""));
        // Imports keep locations relative to purchase.xsd (sub/b.xsd, sub/c.xsd), so the output
        // can be reloaded from the same folder.
        assertTrue(xsd, xsd.indexOf("<xsd:import namespace=\"urn:b\" schemaLocation=\"sub/b.xsd\"/>") != -1);
        assertTrue(xsd, xsd.indexOf("<xsd:import namespace=\"urn:c\" schemaLocation=\"sub/c.xsd\"/>") != -1);
        assertTrue(xsd, xsd.indexOf("<xsd:element minOccurs=\"0\" name=\"note\" type=\"ns0:Note\"/>") != -1);
        assertTrue(xsd, xsd.indexOf("<xsd:documentation>An order</xsd:documentation>") != -1);

        // Reloads the serialized text with purchase.xsd's URL as system id, so the relative
        // imports resolve against the resource folder.
        DOMInputImpl input = new DOMInputImpl(null, XSDUtilTest.class.getResource("purchase.xsd").toString(), null, xsd, null);
        XSModel reloaded = XSDUtil.createXSLoader(null, null).load(input);
        assertNotNull(reloaded.getTypeDefinition("Address", "urn:po"));
    }

    @Test
    public void generatesSampleXML() throws Exception
    {
        StringWriter out = new StringWriter();
        XSDUtil.generateSampleXML(readPurchase(), new StreamResult(out), new SampleXMLOptions("urn:po", "purchaseOrder"));
        String xml = out.toString().replaceAll(">\\s+<", "><");
        // A regex is used because the generated date, decimal and integer values are not fixed;
        // trailing whitespace after the root is allowed.
        assertTrue(xml, xml.matches("<ns0:purchaseOrder xmlns:ns0=\"urn:po\" orderDate=\"[-0-9]+\"><ns0:shipTo country=\"US\">"
                + "<ns0:name>name</ns0:name><ns0:zip>[-0-9.]+</ns0:zip></ns0:shipTo><ns0:note>note</ns0:note><ns0:qty>\\d+</ns0:qty></ns0:purchaseOrder>\\s*"));
    }

    @Test
    public void reportsMissingSchema() throws Exception
    {
        // Points at missing.xsd next to purchase.xsd. The handler returns true so loading goes on,
        // and the failure only surfaces when serialize throws a TransformerException wrapping
        // "Failed to load Schema".
        XSModel model = XSDUtil.readXSD(XSDUtilTest.class.getResource("purchase.xsd").toString().replace("purchase", "missing"),
                true, null, new DOMErrorHandler() {
                    public boolean handleError(DOMError error) {
                        return true;
                    }
                });
        try {
            XSDUtil.serialize(model, "urn:po", new StreamResult(new StringWriter()));
            fail();
        } catch (TransformerException e) {
            assertEquals("Failed to load Schema", e.getException().getMessage());
        }
    }
}
