/*
 * Shows a parsed XML document as a two-column tree table, where column 0 is the DOM node itself
 * and column 1 is its node value, or "" when the value is null. The constructor parses the source
 * with namespaces on and with secure processing on. It also turns off external entities and
 * external DTD loading. Each node's child list is its attributes first, then its child nodes,
 * optionally leaving out whitespace-only text. That list is built on first request and cached by
 * node, so getChild, getChildCount, getIndexOfChild and isLeaf all index the same list. Entries
 * are never removed, so later DOM changes are not seen.
 */
package com.pelvibex.swing.treetable;

import com.pelvibex.swing.tree.AbstractTreeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The DOM of an XML document as a tree table: a node's children are its attributes and then its
 * child nodes; the second column holds the value of attributes, text and comments.
 */
public class XMLTreeTableModel extends AbstractTreeModel implements TreeTableModel {
    private Document document;
    private boolean skipWhiteSpace;
    /**
     * Maps each node asked about to its child list; getChildren is the only code that fills it.
     */
    private Map children = new HashMap();

    /**
     * @param skipWhiteSpace whether text nodes of only white space are left out
     */
    public XMLTreeTableModel(InputSource source, boolean skipWhiteSpace) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // These features keep the parser from fetching external resources named in the document;
        // if the factory does not support one, setFeature throws and construction fails.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        this.document = factory.newDocumentBuilder().parse(source);
        this.skipWhiteSpace = skipWhiteSpace;
    }

    /**
     * Returns the cached list when present. For <a x="1">t</a>, index 0 is attribute x and index 1
     * is the text node t.
     */
    private List getChildren(Object parent) {
        List list = (List) children.get(parent);
        if (list != null)
            return list;
        list = new ArrayList();
        Node node = (Node) parent;
        NamedNodeMap attributes = node.getAttributes();
        // getAttributes returns null for non-element nodes such as the document, text or comments,
        // which the loop guard covers.
        for (int i = 0; attributes != null && i < attributes.getLength(); i++)
            list.add(attributes.item(i));
        // An attribute's own children are not listed, so attributes are always leaves and their
        // text appears only in the value column.
        if (node.getNodeType() != Node.ATTRIBUTE_NODE) {
            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node child = nodes.item(i);
                // With skipWhiteSpace, a text node like "\n  " trims to length 0 and is dropped.
                // Only TEXT_NODE is tested, so CDATA sections and comments are kept.
                if (skipWhiteSpace && child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
                    continue;
                list.add(child);
            }
        }
        children.put(parent, list);
        return list;
    }

    public Object getRoot() {
        return document;
    }

    public Object getChild(Object parent, int index) {
        return getChildren(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return getChildren(parent).size();
    }

    public int getIndexOfChild(Object parent, Object child) {
        // indexOf returns -1 when the child is not in the parent's list.
        return getChildren(parent).indexOf(child);
    }

    public boolean isLeaf(Object node) {
        // Also builds and caches the node's child list if it was not built yet.
        return getChildCount(node) == 0;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Node" : "Value";
    }

    public Class getColumnClass(int column) {
        return column == 0 ? TreeTableModel.class : String.class;
    }

    public Object getValueAt(Object node, int column) {
        if (column == 0)
            return node;
        // Elements and the document have a null node value, so their value cell shows "" instead
        // of null.
        String value = ((Node) node).getNodeValue();
        return value == null ? "" : value;
    }
}
