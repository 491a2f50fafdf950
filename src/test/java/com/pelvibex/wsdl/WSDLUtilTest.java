/*
 * Reads a WSDL resource and checks that its inline schema becomes a schema model declaring both
 * the request and the response element in its namespace.
 */
package com.pelvibex.wsdl;

import static org.junit.Assert.assertNotNull;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.xerces.xs.XSModel;
import org.junit.Test;

public class WSDLUtilTest
{
    @Test
    public void readsInlineSchema() throws Exception
    {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        // Turns off the reader's progress messages.
        reader.setFeature("javax.wsdl.verbose", false);
        Definition definition = reader.readWSDL(getClass().getResource("stock.wsdl").toString());

        XSModel model = WSDLUtil.readSchema(definition, null);
        assertNotNull(model.getElementDeclaration("TradePriceRequest", "urn:stock.xsd"));
        assertNotNull(model.getElementDeclaration("TradePrice", "urn:stock.xsd"));
    }
}
