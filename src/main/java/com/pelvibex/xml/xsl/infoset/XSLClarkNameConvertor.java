package com.pelvibex.xml.xsl.infoset;

import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.xsl.XSLStringConvertor;

import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.om.NamePool;

/**
 * Represents a <code>StringConvertor</code> that converts the fixed elements and attributes
 * of a compiled stylesheet to Clark Names; other nodes convert as in <code>XSLStringConvertor</code>.
 * @see ClarkName
 */
public class XSLClarkNameConvertor extends XSLStringConvertor
{
    /**
     * Stateless, so a single instance is shared.
     */
    private static XSLClarkNameConvertor SINGLETON = new XSLClarkNameConvertor();

    public static XSLClarkNameConvertor getInstance()
    {
        return SINGLETON;
    }

    public String toString(Object o)
    {
        // nameCode is read through SaxonUtil.field and looked up in the default name pool.
        if(o instanceof FixedElement || o instanceof FixedAttribute)
            return NamePool.getDefaultNamePool().getClarkName(((Integer)SaxonUtil.field(o, "nameCode")).intValue());
        return super.toString(o);
    }
}
