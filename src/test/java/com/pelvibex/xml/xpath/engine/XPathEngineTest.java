/*
 * Runs XPath queries through an engine that sees a Swing tree only through three callbacks: a
 * mapper that gives each node's type, a converter that gives its name, and a navigator that lists
 * its children. Each query starts from a path holding only the document node. Results come back as
 * tree paths whose last node is read as name=value. The fixture is one config element with two
 * queue elements, and only q1 has a depth.
 */
package com.pelvibex.xml.xpath.engine;

import static org.junit.Assert.assertEquals;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;

import net.sf.saxon.xpath.StandaloneContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Evaluates XPath over a tree of nodes that are not XML: each node holds
 * {node type, Clark name, value}; attributes are in no namespace.
 */
public class XPathEngineTest
{
    private static final String NS = "urn:cfg";

    private static DefaultMutableTreeNode node(int type, String local, String value)
    {
        // Type codes follow the DOM node types, with 1 for element, 2 for attribute and 9 for
        // document. Only type 1 gets the {namespace}local form, so the document node's name is
        // null.
        return new DefaultMutableTreeNode(new String[]{String.valueOf(type), type == 1 ? "{" + NS + "}" + local : local, value});
    }

    private static String[] data(Object node)
    {
        return (String[])((DefaultMutableTreeNode)node).getUserObject();
    }

    /**
     * Attributes are stored as ordinary children of the element node, and depth is only added when
     * it is non-null.
     */
    private static DefaultMutableTreeNode queue(String name, String depth)
    {
        DefaultMutableTreeNode queue = node(1, "queue", null);
        queue.add(node(2, "name", name));
        if (depth != null)
            queue.add(node(2, "depth", depth));
        return queue;
    }

    private static List evaluate(String xpath) throws Exception
    {
        DefaultMutableTreeNode document = node(9, null, null);
        DefaultMutableTreeNode config = node(1, "config", null);
        document.add(config);
        config.add(queue("q1", "10"));
        config.add(queue("q2", null));

        XMLInfoSetMapper infoset = new XMLInfoSetMapper();
        // One filter per type code from 1 to 9 compares slot 0 of a node's data with that code, so
        // any node built by node() maps to exactly one type.
        for (int type = 1; type <= 9; type++)
        {
            final String t = String.valueOf(type);
            infoset.mapFilter(o -> data(o)[0].equals(t), type);
        }
        StringConvertor clark = o -> data(o)[1];
        // Attribute nodes are listed among the children as well, and only the type filters above
        // mark them as attributes.
        Navigator children = o -> new CollectionVisitor(Collections.list(((DefaultMutableTreeNode)o).children()));
        XPathEngine engine = new XPathEngine(infoset, new TreePathNavigator(children), clark);

        StandaloneContext context = new StandaloneContext();
        context.declareNamespace("tns", NS);
        TreePath root = new TreePath(document);
        // The starting context is a one-item visitor over the root path. The result visitor yields
        // paths until next returns null.
        Visitor result = engine.evaluate(xpath, new ManytonVisitor(root), root, context);
        List values = new ArrayList();
        for (Object path; (path = result.next()) != null; )
        {
            String[] d = data(((TreePath)path).getLastPathComponent());
            values.add(d[1] + "=" + d[2]);
        }
        return values;
    }

    @Test
    public void evaluatesOverTree() throws Exception
    {
        assertEquals(Arrays.asList("depth=10"), evaluate("/descendant::tns:queue/@depth"));
        assertEquals(Arrays.asList("name=q1", "name=q2"), evaluate("/tns:config/tns:queue/@name"));
    }

    @Test
    public void unionIntersectExcept() throws Exception
    {
        // Two name attributes plus q1's depth gives three nodes in the union.
        assertEquals(3, evaluate("//tns:queue/@name | //tns:queue/@depth").size());
        // Only q1 has a depth, so intersect keeps that one node and except keeps both names.
        assertEquals(Arrays.asList("depth=10"), evaluate("//tns:queue/@* intersect //@depth"));
        assertEquals(Arrays.asList("name=q1", "name=q2"), evaluate("//tns:queue/@* except //@depth"));
    }

    @Test
    public void predicateKeepsOnlyMatchingNodes() throws Exception
    {
        // The predicate keeps only queues that have a depth attribute, which is q1 alone.
        assertEquals(Arrays.asList("name=q1"), evaluate("/descendant::tns:queue[@depth]/@name"));
    }
}
