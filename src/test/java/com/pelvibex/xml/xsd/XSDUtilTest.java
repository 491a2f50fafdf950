package com.pelvibex.xml.xsd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.apache.xerces.xs.XSModel;
import org.junit.Test;

public class XSDUtilTest
{
    static XSModel readPO() throws Exception
    {
        return XSDUtil.readXSD(XSDUtilTest.class.getResource("po.xsd").toString());
    }

    @Test
    public void readsSchemaWithImport() throws Exception
    {
        XSModel model = readPO();
        List namespaces = Arrays.asList(XSDUtil.toArray(model.getNamespaces()));
        assertTrue(namespaces.toString(), namespaces.containsAll(Arrays.asList("urn:po", "urn:b")));
        assertNotNull(model.getElementDeclaration("purchaseOrder", "urn:po"));
        assertNotNull(model.getTypeDefinition("Note", "urn:b"));
    }
}
