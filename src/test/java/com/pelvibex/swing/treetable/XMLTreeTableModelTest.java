/*
 * Builds a tree table over a small XML document and reads every row once the tree is fully
 * expanded. Each element is followed by its attribute rows and then its child nodes, and
 * whitespace between tags yields no rows. Column 1 holds attribute values and text or comment
 * content, and is empty for the document and element rows.
 */
package com.pelvibex.swing.treetable;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLTreeTableModelTest {

    @Test
    public void rowsAreAttributesThenNodesWithValues() throws Exception {
        XMLTreeTable table = new XMLTreeTable(new XMLTreeTableModel(new InputSource(new StringReader(
                "<orders date='2026-12-10'>\n  <order id='1'>Widget</order>\n  <!-- end -->\n</orders>")), true));
        table.getTree().expandAll();
        StringBuilder rows = new StringBuilder();
        // Column 0 holds the DOM node itself, so its name is joined with the column 1 value for
        // each row.
        for (int row = 0; row < table.getRowCount(); row++)
            rows.append(((Node) table.getValueAt(row, 0)).getNodeName()).append('=').append(table.getValueAt(row, 1)).append('|');
        assertEquals("#document=|orders=|date=2026-12-10|order=|id=1|#text=Widget|#comment= end |", rows.toString());
    }
}
