/*
 * Tests XSLXMLStructure built from sample.xsl. It covers the labelled tree, a filtered
 * result-document view, writing the stylesheet back out, the XPath static context at a node, and
 * map navigators from stylesheet nodes to input and output schema structures. The helpers walk the
 * tree only through the structure's navigator and string convertor, starting from a path that
 * holds the model, so they see exactly what the structure exposes. JUnit makes a new instance per
 * test, so each test gets its own structure and applyFilter in one test does not reach the others.
 */
package com.pelvibex.xml.xsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.XMLStructure;
import com.pelvibex.xml.mapper.StructureTypes;
import com.pelvibex.xml.saxon.SaxonXMLReader;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.transform.TransformerUtil;
import com.pelvibex.xml.xpath.XPathUtil;
import com.pelvibex.xml.xsd.XSDXMLStructure;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.tree.TreePath;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.xml.sax.InputSource;

public class XSLXMLStructureTest
{
    /**
     * Building the structure can throw, which is why the constructor below must declare Exception.
     */
    private final XSLXMLStructure structure = new XSLXMLStructure(XSLUtilTest.resource("sample.xsl"));

    public XSLXMLStructureTest() throws Exception
    {
    }

    /** Labels of the tree as the structure shows it, one per node, indented by depth. */
    private List labels(TreePath path, String indent, List into)
    {
        // Adds one space per level, so "    Rule: /po:order" is a node four levels below the root.
        into.add(indent + structure.getStringConvertor().toString(path.getLastPathComponent()));
        Visitor children = structure.getNavigator().children(path.getLastPathComponent());
        // The visitor returns null once it has no more children.
        for (Object child; (child = children.next()) != null; )
            labels(path.pathByAddingChild(child), indent + " ", into);
        return into;
    }

    /**
     * Depth-first, pre-order search that returns the first path whose unindented label equals the
     * given one exactly, or null when none does.
     */
    private TreePath find(TreePath path, String label)
    {
        if (structure.getStringConvertor().toString(path.getLastPathComponent()).equals(label))
            return path;
        Visitor children = structure.getNavigator().children(path.getLastPathComponent());
        for (Object child; (child = children.next()) != null; )
        {
            TreePath found = find(path.pathByAddingChild(child), label);
            if (found != null)
                return found;
        }
        return null;
    }

    private TreePath root()
    {
        return new TreePath(structure.getModel());
    }

    @Test
    public void treeAndLabels()
    {
        List labels = labels(root(), "", new ArrayList());
        // The leading spaces are part of each expected label, so these checks also pin each node's
        // depth.
        assertTrue(labels.toString(), labels.contains("  Template: footer"));
        assertTrue(labels.toString(), labels.contains("    Rule: /po:order"));
        assertTrue(labels.toString(), labels.contains("       <invoice>"));
        assertTrue(labels.toString(), labels.contains("          @sku"));
        assertTrue(labels.toString(), labels.contains("           When: (po:qty > 1)"));
        assertTrue(labels.toString(), labels.contains("        Call-Template: footer"));
    }

    @Test
    public void resultDocumentView()
    {
        // With this filter the expected tree holds only result elements, attributes, value-of rows
        // and literal text, with no Template, Rule or When rows.
        structure.applyFilter(2);
        assertEquals("[StyleSheet,  <total>,   Value-Of: concat('items: ',$count),   '.',  <invoice>,   @id,   <line>,    @sku,    Value-Of: po:qty,    'one']",
            labels(root(), "", new ArrayList()).toString());
    }

    @Test
    public void writesSameTextAsReader() throws Exception
    {
        StringWriter written = new StringWriter();
        structure.writeTo(written);
        StringWriter read = new StringWriter();
        // The reference text is sample.xsl passed through SaxonXMLReader into a transformer, and
        // writeTo must produce it character for character.
        TransformerUtil.createTransformer(null, true, false).transform(
            new SAXSource(new SaxonXMLReader(), new InputSource(XSLUtilTest.resource("sample.xsl"))), new StreamResult(read));
        assertEquals(read.toString(), written.toString());
    }

    @Test
    public void staticContextDeclaresVariablesInScope() throws Exception
    {
        TreePath valueOf = find(root(), "Value-Of: concat('items: ',$count)");
        // The expression parses only if $label is declared in the static context built for that
        // value-of path; toXPath prints it back without the space after the comma.
        assertEquals("concat($label,'x')",
            SaxonUtil.toXPath(XPathUtil.readXPath("concat($label, 'x')", structure.createStaticContext(valueOf))));
    }

    /**
     * Collects the Clark name of each path's last node into a TreeSet, so the comparisons do not
     * depend on visit order or duplicates.
     */
    private static TreeSet names(Visitor paths, XMLStructure struct)
    {
        TreeSet names = new TreeSet();
        for (Object path; (path = paths.next()) != null; )
            names.add(struct.getClarkNameConvertor().toString(((TreePath)path).getLastPathComponent()));
        return names;
    }

    @Test
    public void mapsToInputAndOutput() throws Exception
    {
        XSDXMLStructure input = new XSDXMLStructure(XSLUtilTest.resource("order.xsd"), "{urn:po}order");
        XSDXMLStructure output = new XSDXMLStructure(XSLUtilTest.resource("invoice.xsd"), "invoice");
        TreePath sku = find(root(), "@sku");
        TreePath qty = find(root(), "Value-Of: po:qty");
        // "@sku" maps to input item and output sku, and "Value-Of: po:qty" maps to input qty and
        // output line. The union rule "po:qty|po:item" maps to both input elements.
        assertEquals("[{urn:po}item]", names(structure.createMapNavigator(StructureTypes.INPUT, input).children(sku), input).toString());
        assertEquals("[{urn:po}qty]", names(structure.createMapNavigator(StructureTypes.INPUT, input).children(qty), input).toString());
        assertEquals("[{urn:po}item, {urn:po}qty]",
            names(structure.createMapNavigator(StructureTypes.INPUT, input).children(find(root(), "Rule: po:qty|po:item")), input).toString());
        assertEquals("[sku]", names(structure.createMapNavigator(StructureTypes.OUTPUT, output).children(sku), output).toString());
        assertEquals("[line]", names(structure.createMapNavigator(StructureTypes.OUTPUT, output).children(qty), output).toString());
    }
}
