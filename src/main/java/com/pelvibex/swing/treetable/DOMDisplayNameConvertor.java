package com.pelvibex.swing.treetable;

import com.pelvibex.tree.string.StringConvertor;

import org.w3c.dom.Node;

/**
 * Shows a DOM node by its name: the tag or attribute name, or #text, #comment, #document.
 */
public class DOMDisplayNameConvertor implements StringConvertor {

    public String toString(Object obj) {
        return obj instanceof Node ? ((Node) obj).getNodeName() : String.valueOf(obj);
    }
}
