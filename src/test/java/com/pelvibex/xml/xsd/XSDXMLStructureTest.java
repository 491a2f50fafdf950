/*
 * Builds a tree from an XML Schema rooted at the Clark-named element {urn:po}purchaseOrder and
 * walks it in preorder. Each node's label is paired with an XPath-style tooltip, which comes from
 * the same structure's infoset, namespace support and Clark name convertor, so both strings use
 * the same generated ns0 prefix.
 */
package com.pelvibex.xml.xsd;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.xml.infoset.XPathConvertor;

import org.junit.Test;

public class XSDXMLStructureTest
{
    @Test
    public void treeShowsQualifiedNamesAndXPathTooltips() throws Exception
    {
        XSDXMLStructure structure = new XSDXMLStructure(getClass().getResource("purchase.xsd").toString(), "{urn:po}purchaseOrder");
        XPathConvertor tooltips = new XPathConvertor(structure.getInfoset(), structure.getNamespaceSupport(),
                structure.getClarkNameConvertor());

        List shown = new ArrayList();
        PreorderWalker walker = new PreorderWalker(structure.getRootElement(), structure.getNavigator());
        // The loop stops after five entries, so the walker's order decides which nodes are
        // checked: the expected list puts shipTo's child elements name and zip before its @country
        // attribute.
        for (Object path; (path = walker.next()) != null && shown.size() < 5; ) {
            Object node = ((TreePath)path).getLastPathComponent();
            // The walker yields TreePaths. The label converter gets only the last node, while the
            // tooltip converter gets the whole path so it can join every step with a slash.
            shown.add(structure.getStringConvertor().toString(node) + " " + tooltips.toString(path));
        }
        assertEquals("[<ns0:purchaseOrder> ns0:purchaseOrder, <ns0:shipTo> ns0:purchaseOrder/ns0:shipTo, "
                + "<ns0:name> ns0:purchaseOrder/ns0:shipTo/ns0:name, <ns0:zip> ns0:purchaseOrder/ns0:shipTo/ns0:zip, "
                + "@country ns0:purchaseOrder/ns0:shipTo/@country]", shown.toString());
    }
}
