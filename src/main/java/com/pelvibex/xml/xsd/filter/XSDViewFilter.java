/*
 * Decides which schema objects stay visible when an XSModel is walked for viewing. A single
 * stateless shared instance rejects some kinds of objects outright, some only in their plainest
 * form, and lets every other object through. Lists, named maps, annotations, complex type
 * definitions and facets are always hidden. Particles are hidden when they occur exactly once, and
 * sequence model groups are hidden too.
 */
package com.pelvibex.xml.xsd.filter;

import com.pelvibex.tree.filter.Filter;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;

/**
 * Filters for <code>XSModel</code> navigation in viewing the schema nodes.
 */
public class XSDViewFilter implements Filter
{
    /**
     * The singleton <code>XSDViewFilter</code> instance.
     */
    private static final XSDViewFilter SINGLETON = new XSDViewFilter();

    /**
     * Constructs an <code>XSDViewFilter</code>.
     */
    protected XSDViewFilter(){}

    /**
     * Returns the singleton instance of <code>XSDViewFilter</code>.
     * @return the singleton instance of <code>XSDViewFilter</code>.
     */
    public static XSDViewFilter getInstance()
    {
        return SINGLETON;
    }

    public boolean accept(Object object)
    {
        // These kinds are rejected whatever their content, so they never appear as nodes in the
        // view.
        if(object instanceof XSObjectList ||
           object instanceof XSAnnotation ||
           object instanceof XSNamedMap ||
           object instanceof XSComplexTypeDefinition ||
           object instanceof XSFacet ||
           object instanceof XSMultiValueFacet)
        {
            return false;
        }
        else if(object instanceof XSParticle)
        {
            XSParticle particle = (XSParticle) object;
            // A particle with minOccurs 1 and maxOccurs 1 adds nothing to show and is rejected;
            // one with minOccurs 0 and maxOccurs 1 is kept because one of the two bounds differs
            // from 1.
            return (particle.getMinOccurs() != 1 || particle.getMaxOccurs() != 1 );
        }
        else if(object instanceof XSModelGroup)
        {
            XSModelGroup mg = (XSModelGroup) object;
            // Sequence groups are hidden, while choice and all groups are kept so that their
            // compositor stays visible.
            return mg.getCompositor() != XSModelGroup.COMPOSITOR_SEQUENCE;
        }
        // Any object not matched above, including null, is accepted.
        return true;
    }
}
