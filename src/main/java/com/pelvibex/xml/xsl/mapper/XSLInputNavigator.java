package com.pelvibex.xml.xsl.mapper;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.XMLStructure;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.xpath.engine.XPathEngine;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.instruct.ForEach;
import net.sf.saxon.instruct.ValueOf;
import net.sf.saxon.instruct.Variable;
import net.sf.saxon.sort.SortExpression;
import net.sf.saxon.xpath.XPathException;

import javax.swing.tree.TreePath;

/**
 * Navigates from the path of a node of a compiled stylesheet to the paths of the input structure's
 * nodes it reads: the template match, for-each, value-of and variable selects on the path are
 * evaluated in turn, from the input document down.
 */
public class XSLInputNavigator implements Navigator {
    protected XMLStructure input;
    protected XPathEngine engine;

    public XSLInputNavigator(XMLStructure input) {
        this.input = input;
        engine = new XPathEngine(input.getInfoset(), new TreePathNavigator(input.getInfoSetNavigator()), input.getClarkNameConvertor());
    }

    public Visitor children(Object object) {
        TreePath path = (TreePath)object;
        TreePath document = new TreePath(input.getModel());
        StaticContext context = SaxonUtil.createStandaloneContext(
            SaxonUtil.createNamespaceSupport(((PreparedStyleSheet)path.getPathComponent(0)).getTargetNamePool()));
        Visitor nodes = new ManytonVisitor(document);
        try {
            for (int i = 1; i < path.getPathCount(); i++) {
                Object select = getSelect(path.getPathComponent(i));
                if (select instanceof String)
                    nodes = engine.evaluate((String)select, nodes, document, context);
                else if (select != null)
                    nodes = engine.evaluate((Expression)select, nodes, document, context);
            }
        } catch (XPathException.Static e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return nodes;
    }

    /**
     * @return the XPath (a String or a compiled Expression) the node selects input with, or null
     */
    protected Object getSelect(Object node) {
        if (SaxonUtil.RULE.isInstance(node)) {
            String pattern = SaxonUtil.field(node, "pattern").toString();
            return pattern.indexOf('|') >= 0 ? "//(" + pattern + ")" : pattern.startsWith("/") ? pattern : "//" + pattern;
        }
        if (node instanceof ForEach || node instanceof ValueOf) {
            Object select = SaxonUtil.field(node, "select");
            return select instanceof SortExpression ? SaxonUtil.field(select, "select") : select;
        }
        return node instanceof Variable ? ((Variable)node).getSelectExpression() : null;
    }
}
