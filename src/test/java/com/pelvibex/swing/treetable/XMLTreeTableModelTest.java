package com.pelvibex.swing.treetable;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLTreeTableModelTest {

    @Test
    public void elementChildrenAreAttributesThenNodesWithValues() throws Exception {
        XMLTreeTableModel model = new XMLTreeTableModel(new InputSource(new StringReader(
                "<orders date='2026-12-10'>\n  <order id='1'>Widget</order>\n  <!-- end -->\n</orders>")), true);
        Object orders = model.getChild(model.getRoot(), 0);
        assertEquals(3, model.getChildCount(orders));
        Node date = (Node) model.getChild(orders, 0);
        assertEquals("date", new DOMDisplayNameConvertor().toString(date));
        assertEquals("2026-12-10", model.getValueAt(date, 1));
        assertEquals("", model.getValueAt(orders, 1));

        Object order = model.getChild(orders, 1);
        assertEquals("1", model.getValueAt(model.getChild(order, 0), 1));
        assertEquals("Widget", model.getValueAt(model.getChild(order, 1), 1));
        assertEquals(" end ", model.getValueAt(model.getChild(orders, 2), 1));
        assertEquals(true, new DOMNodeFilter(Node.COMMENT_NODE).accept(model.getChild(orders, 2)));
    }
}
