/*
 * Abstract mapping structure that turns a type code into a navigator by calling the input or
 * output factory, and leaves subclasses to create the static context for a tree path.
 */
package com.pelvibex.xml.mapper;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.xml.XMLStructure;

import net.sf.saxon.expr.StaticContext;

import javax.swing.tree.TreePath;

public abstract class XMLMappingStructure extends XMLStructure implements StructureTypes
{
    /**
     * Subclasses build the Saxon static context starting from the given root path.
     */
    public abstract StaticContext createStaticContext(TreePath rootPath);

    // Any type other than INPUT yields an output map navigator
    public Navigator createMapNavigator(int type, XMLStructure struct)
    {
        return type==INPUT ? createInputMapNavigator(struct) : createOutputMapNavigator(struct);
    }

    public abstract Navigator createInputMapNavigator(XMLStructure struct);
    public abstract Navigator createOutputMapNavigator(XMLStructure struct);
}
