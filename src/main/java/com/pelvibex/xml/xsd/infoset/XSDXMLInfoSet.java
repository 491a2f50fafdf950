/*
 * Registers, in one shared static mapper, which DOM node type each kind of Xerces schema object
 * stands for when sample XML is built: XSModel maps to a document node, element declarations to
 * element nodes and attribute uses to attribute nodes. Strings and simple type definitions both
 * map to text nodes. The static initializer fills the mapper once, when the class loads.
 */
package com.pelvibex.xml.xsd.infoset;

import com.pelvibex.tree.filter.BinaryFilter;
import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.filter.InstanceFilter;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;

import org.w3c.dom.Node;

/**
 * Maps objects of <code>XSModel</code> conforming XML to their info set types.
 */
public final class XSDXMLInfoSet
{
    /**
     * The <code>XMLInfoSetMapper</code> instance for <code>XSModel</code> conforming XML.
     */
    public static XMLInfoSetMapper XML_INFO_SET = new XMLInfoSetMapper();

    /**
     * Class objects are cached here; each is looked up at most once, by classForName, and reused
     * by the static initializer.
     */
    static Class xsModelClass;
    static Class xsElementDeclarationClass;
    static Class xsAttributeUseClass;
    static Class stringClass;
    static Class xsSimpleTypeDefinitionClass;

    /**
     * Each mapping pairs an InstanceFilter for a class with a node type constant, so an object's
     * info set type is chosen by its runtime class.
     */
    static
    {
        Class clazz;

        clazz = (xsModelClass == null)? xsModelClass = classForName("org.apache.xerces.xs.XSModel"): xsModelClass;
        XML_INFO_SET.mapFilter(new InstanceFilter(clazz), Node.DOCUMENT_NODE);

        clazz = (xsElementDeclarationClass == null)? xsElementDeclarationClass = classForName("org.apache.xerces.xs.XSElementDeclaration"): xsElementDeclarationClass;
        XML_INFO_SET.mapFilter(new InstanceFilter(clazz), Node.ELEMENT_NODE);

        clazz = (xsAttributeUseClass == null)? xsAttributeUseClass = classForName("org.apache.xerces.xs.XSAttributeUse"): xsAttributeUseClass;
        XML_INFO_SET.mapFilter(new InstanceFilter(clazz), Node.ATTRIBUTE_NODE);

        Filter stringf =  new InstanceFilter((stringClass == null)? stringClass = classForName("java.lang.String"): stringClass);
        clazz = (xsSimpleTypeDefinitionClass == null)? xsSimpleTypeDefinitionClass = classForName("org.apache.xerces.xs.XSSimpleTypeDefinition"): xsSimpleTypeDefinitionClass;
        Filter xsf = new InstanceFilter(clazz);
        // The two filters are combined with a bitwise OR, so an object is treated as text when it
        // is either a String or an XSSimpleTypeDefinition.
        Filter binaryFilter = new BinaryFilter(stringf, BinaryFilter.BITWISE_OR, xsf);
        XML_INFO_SET.mapFilter(binaryFilter, Node.TEXT_NODE);
    }

    /**
     * A static initializer cannot throw a checked exception, so a failed lookup is rethrown as the
     * unchecked NoClassDefFoundError with the same message.
     */
    static Class classForName(String className)
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }
}
