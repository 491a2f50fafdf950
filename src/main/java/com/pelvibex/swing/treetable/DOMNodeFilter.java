package com.pelvibex.swing.treetable;

import com.pelvibex.tree.filter.Filter;

import org.w3c.dom.Node;

/**
 * Accepts the DOM nodes of one node type, such as {@link Node#ELEMENT_NODE}.
 */
public class DOMNodeFilter implements Filter {
    private int nodeType;

    public DOMNodeFilter(int nodeType) {
        this.nodeType = nodeType;
    }

    public boolean accept(Object obj) {
        return obj instanceof Node && ((Node) obj).getNodeType() == nodeType;
    }
}
