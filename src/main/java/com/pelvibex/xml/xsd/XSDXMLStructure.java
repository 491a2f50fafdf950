/*
 * Presents an XML Schema model as a navigable tree. The constructors load or accept an XSModel,
 * build three filters and three navigators as parallel arrays, and choose the active navigator
 * through applyFilter. Any non-zero filter index runs the view navigator through that filter,
 * index 0 goes to the superclass, and the particle option adds two more layers. getRootElement
 * returns the start node as a bare object for index 0 and as a TreePath otherwise.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.XMLStructure;
import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.pelvibex.xml.xsd.filter.ParticleFilter;
import com.pelvibex.xml.xsd.filter.XSDViewFilter;
import com.pelvibex.xml.xsd.infoset.XSDClarkNameConvertor;
import com.pelvibex.xml.xsd.infoset.XSDXMLInfoSet;
import com.pelvibex.xml.xsd.infoset.XSDXMLInfoSetNavigator;
import com.pelvibex.xml.xsd.visitor.XSDViewNavigator;

import javax.swing.tree.TreePath;

import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;

public class XSDXMLStructure extends XMLStructure {
    public XSDXMLStructure(String systemID, String rootElementClarkName)
            throws IllegalAccessException, ClassNotFoundException, InstantiationException {
        // Particles are hidden and the view flag is on by default; the system ID can only be
        // recorded after the delegated constructor returns.
        this(XSDUtil.readXSD(systemID), rootElementClarkName, true, true);
        this.systemID = systemID;
    }

    public XSDXMLStructure(String systemID, String rootElementClarkName, boolean hideParticles, boolean viewFlag)
            throws IllegalAccessException, ClassNotFoundException, InstantiationException {
        this(XSDUtil.readXSD(systemID), rootElementClarkName, hideParticles, viewFlag);
        this.systemID = systemID;
    }

    public XSDXMLStructure(XSModel model, String rootElementClarkName) {
        this(model, rootElementClarkName, XSDUtil.createNamespaceSupport(model));
    }

    public XSDXMLStructure(XSModel model, String rootElementClarkName, boolean hideParticles, boolean viewFlag) {
        this(model, rootElementClarkName, XSDUtil.createNamespaceSupport(model), hideParticles, viewFlag);
    }

    public XSDXMLStructure(XSModel model, String rootElementClarkName, XNamespaceSupport nsSupport) {
        this(model, rootElementClarkName, nsSupport, true, true);
    }

    private boolean hideParticles = false;

    public XSDXMLStructure(XSModel model, String rootElementClarkName, XNamespaceSupport nsSupport, boolean hideParticles, boolean viewFlag) {
        this.model = model;
        this.rootElementClarkName = rootElementClarkName;
        this.filters = new Filter[]{null, XSDViewFilter.getInstance(), XSDXMLInfoSet.XML_INFO_SET};
        this.navigators = new Navigator[]{XSDNavigator.getInstance(), new XSDXMLInfoSetNavigator(new SampleXMLOptions(rootElementClarkName)), new XSDViewNavigator(viewFlag, rootElementClarkName)};

        // Must be set before the applyFilter call below, which reads it to decide whether to add
        // the particle layers.
        this.hideParticles = hideParticles;

        applyFilter(1);

        // Slot 0 of this instance's convertors array is overwritten with a converter bound to the
        // given namespace support, and stringConvertor shares that converter.
        this.stringConvertor = this.convertors[0] = new XSDQNameConvertor(nsSupport);

        this.infoset = XSDXMLInfoSet.XML_INFO_SET;
        this.nsSupport = nsSupport;

        this.clarkNameConvertor = this.convertors[1];
    }

    public void applyFilter(int filterIndex) {
        if(filterIndex != 0) {
            // Index 2 therefore pairs the view navigator, not the info-set navigator, with the
            // info-set filter.
            navigator = new FilterNavigator(navigators[2], filters[filterIndex]);
            this.filterIndex = filterIndex;
        } else {
            super.applyFilter(filterIndex);
        }
        // Applies after either branch, index 0 included: the particle filter wraps the current
        // navigator and the TreePathNavigator goes outermost.
        if(hideParticles) {
            this.navigator = new FilterNavigator(this.navigator, new ParticleFilter(this.navigator));
            this.navigator = new TreePathNavigator(this.navigator);
        }
    }

    public Navigator getInfoSetNavigator() {
        return navigators[1];
    }

    public Object getRootElement() {
        if(rootElementClarkName == null) {
            return (filterIndex == 0) ? model : new TreePath(model);
        }

        XSModel model = (XSModel)this.model;
        String[] parts = ClarkName.getParts(rootElementClarkName);

        XSElementDeclaration elementDeclaration = model.getElementDeclaration(parts[0], parts[1]);

        // The lookup is retried with the two Clark name parts in the other order, so the
        // declaration is found whichever order getParts returns them in; null follows if neither
        // matches.
        if(elementDeclaration == null)
            elementDeclaration = model.getElementDeclaration(parts[1], parts[0]);

        if(elementDeclaration == null)
            return null;

        return (filterIndex == 0) ? (Object)elementDeclaration : new TreePath(elementDeclaration);
    }

    /**
     * Per-instance array filled before the constructor body runs; the constructor replaces slot 0
     * and takes slot 1 as the Clark name converter.
     */
    StringConvertor[] convertors = new StringConvertor[]{
        XSDStringConvertor.getInstance(),
        XSDClarkNameConvertor.getInstance()
    };

}
