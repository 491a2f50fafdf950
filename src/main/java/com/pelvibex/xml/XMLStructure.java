/*
 * Holds a parsed schema or stylesheet model with the navigators, filters and string convertors
 * that show it as a tree. Within this class, only applyFilter assigns a field, picking the current
 * navigator. All other fields are read through getters.
 */
package com.pelvibex.xml;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;

/**
 * Tree view of an xml model (dtd, xsd, xsl): its navigators, filters and convertors.
 */
public abstract class XMLStructure {
    protected Object model;
    protected String systemID;
    protected String rootElementClarkName;

    protected Navigator[] navigators;
    protected Filter[] filters;
    protected int filterIndex;
    protected Navigator navigator;

    protected StringConvertor stringConvertor;
    protected StringConvertor clarkNameConvertor;
    protected XMLInfoSetMapper infoset;
    protected XNamespaceSupport nsSupport;

    /**
     * Shows the model through the filter at the given index.
     */
    public void applyFilter(int index) {
        filterIndex = index;
        // A null filter shows navigators[0] as it is; otherwise it is wrapped, e.g. index 2 with a
        // filter wraps navigators[0] in filters[2]. Only navigators[0] is used here.
        navigator = filters[index] == null ? navigators[0] : new FilterNavigator(navigators[0], filters[index]);
    }

    public abstract Navigator getInfoSetNavigator();

    /**
     * Gives back the whole model, the same object as getModel.
     */
    public Object getRootElement() {
        return model;
    }

    public Object getModel() {
        return model;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public StringConvertor getStringConvertor() {
        return stringConvertor;
    }

    public StringConvertor getClarkNameConvertor() {
        return clarkNameConvertor;
    }

    public XMLInfoSetMapper getInfoset() {
        return infoset;
    }

    public XNamespaceSupport getNamespaceSupport() {
        return nsSupport;
    }
}
