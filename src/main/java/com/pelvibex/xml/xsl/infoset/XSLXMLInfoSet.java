/*
 * Builds a shared mapper once, when the class loads, that gives for each kind of compiled
 * stylesheet instruction the DOM node type it produces in the result document.
 */
package com.pelvibex.xml.xsl.infoset;

import com.pelvibex.tree.filter.BinaryFilter;
import com.pelvibex.tree.filter.InstanceFilter;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.instruct.Attribute;
import net.sf.saxon.instruct.Comment;
import net.sf.saxon.instruct.Element;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.ProcessingInstruction;
import net.sf.saxon.instruct.Text;
import net.sf.saxon.instruct.ValueOf;

import org.w3c.dom.Node;

/**
 * Maps the instructions of a compiled stylesheet to the info set types of the result document they build.
 */
public class XSLXMLInfoSet {
    public static XMLInfoSetMapper XML_INFO_SET = new XMLInfoSetMapper();

    static {
        // The compiled stylesheet as a whole stands for the result's document node.
        XML_INFO_SET.mapFilter(new InstanceFilter(PreparedStyleSheet.class), Node.DOCUMENT_NODE);
        // Fixed and computed element constructors both map to element nodes, and attribute
        // constructors are paired the same way on the next line.
        XML_INFO_SET.mapFilter(new BinaryFilter(new InstanceFilter(FixedElement.class), BinaryFilter.LOGICAL_OR, new InstanceFilter(Element.class)), Node.ELEMENT_NODE);
        XML_INFO_SET.mapFilter(new BinaryFilter(new InstanceFilter(FixedAttribute.class), BinaryFilter.LOGICAL_OR, new InstanceFilter(Attribute.class)), Node.ATTRIBUTE_NODE);
        // Literal text and value-of both produce text nodes.
        XML_INFO_SET.mapFilter(new BinaryFilter(new InstanceFilter(Text.class), BinaryFilter.LOGICAL_OR, new InstanceFilter(ValueOf.class)), Node.TEXT_NODE);
        XML_INFO_SET.mapFilter(new InstanceFilter(ProcessingInstruction.class), Node.PROCESSING_INSTRUCTION_NODE);
        XML_INFO_SET.mapFilter(new InstanceFilter(Comment.class), Node.COMMENT_NODE);
    }
}
