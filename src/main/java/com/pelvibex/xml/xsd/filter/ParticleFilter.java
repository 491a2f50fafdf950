package com.pelvibex.xml.xsd.filter;

import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.VisitorUtil;

import org.apache.xerces.xs.XSParticle;

/**
 * Filters out <code>XSParticle</code> that have exactly one child.
 * @see XSTerm
 */
public class ParticleFilter implements Filter
{
    /**
     * The <code>Navigator</code> used to navigate the children of the <code>XSParticle</code>.
     */
    Navigator navigator;

    /**
     * Constructs a <code>ParticleFilter</code> using the specified <code>navigator</code>.
     * @param navigator The <code>Navigator</code> used for navigating.
     */
    public ParticleFilter(Navigator navigator)
    {
        this.navigator = navigator;
    }

    public boolean accept(Object object)
    {
        // Objects that are not particles are always accepted.
        if(object instanceof XSParticle)
        {
            // A particle with exactly one child is rejected; a particle with zero or several
            // children is kept.
            return VisitorUtil.size(navigator.children(object)) != 1;
        }
        return true;
    }

}
