/*
 * Drives sample XML generation over an XSModel, turning each schema node's children into visitors
 * that are filtered, repeated or replaced by generated values. It uses one SampleXMLOptions object
 * and writes values into it: dispatching the model stores the resolved target namespace, and
 * dispatching a namespace item stores the resolved root element name. The model must therefore be
 * dispatched before its namespace items for those values to be in place. Attribute choices, repeat
 * counts and simple element content depend on random draws made through RandomUtil and the
 * options.
 */
package com.pelvibex.xml.xsd.infoset;

import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.RepeatVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.util.RandomUtil;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.pelvibex.xml.xsd.XSDNavigator;
import com.pelvibex.xml.xsd.XSDUtil;
import com.pelvibex.xml.xsd.filter.NamespaceItemFilter;
import com.pelvibex.xml.xsd.filter.RandomAttributeFilter;
import com.pelvibex.xml.xsd.filter.RootElementFilter;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Extends <code>XSDNavigator</code> to provide <code>Navigator</code> for
 * provide XMLInfoSet for XML generation.
 * @see XSDNavigator
 */
public class XSDXMLInfoSetNavigator extends XSDNavigator
{
    /**
     * Represents the <code>SampleXMLOptions</code> options used to configure the runtime generation of the XML.
     */
    protected SampleXMLOptions options;

    /**
     * Constructs a default <code>XSDXMLInfoSetNavigator</code>.
     */
    public XSDXMLInfoSetNavigator()
    {
        // The default constructor uses a fresh SampleXMLOptions, so generation then follows its
        // default settings.
        this(new SampleXMLOptions());
    }

    /**
     * Constructs an <code>XSDXMLInfoSetNavigator</code> using the specified <code>SampleXMLOptions</code>.
     * @param options The <code>SampleXMLOptions</code> to be used.
     */
    public XSDXMLInfoSetNavigator(SampleXMLOptions options)
    {
        this.options = options;
    }

    public Object dispatch(XSModel xsModel)
    {
        // A preset root element skips the namespace and root-name search entirely, and the
        // document gets that single object as its only child.
        if(options.rootElement != null)
        {
            return new ManytonVisitor(options.rootElement);
        }
        // The resolved namespace is written back into options, so later calls and the
        // NamespaceItemFilter below all use the same value.
        options.targetNamespace = XSDUtil.getTargetNamespace(xsModel, options.targetNamespace, options.searchTargetNamespace);
        // Namespace items whose schema namespace differs are dropped; children that are not
        // namespace items pass, because the filter accepts them.
        return new FilterVisitor( (Visitor) super.dispatch(xsModel),new NamespaceItemFilter(options.targetNamespace));
    }

    public Object dispatch(XSNamespaceItem ci)
    {
        options.rootElementName = XSDUtil.getElementName(ci, options.rootElementName, options.searchRootElementName);
        // RootElementFilter rejects every object that is not an element declaration with the
        // resolved name, so only the root element survives.
        return new FilterVisitor((Visitor) super.dispatch(ci), new RootElementFilter(options.rootElementName));
    }

    public Object dispatch(XSParticle xsParticle)
    {
        int minOccurs = xsParticle.getMinOccurs();
        // An unbounded maxOccurs is passed as -1; for minOccurs 0 and maxOccurs unbounded,
        // generateRepeatCount receives 0 and -1.
        int maxOccurs = xsParticle.getMaxOccursUnbounded() ? -1 : xsParticle.getMaxOccurs();

        // The particle's children are visited as many times as the generated count.
        return new RepeatVisitor((Visitor) super.dispatch(xsParticle), options.generateRepeatCount(minOccurs, maxOccurs));
    }

    public Object dispatch(XSComplexTypeDefinition complexType)
    {
        // A new filter is built for each complex type from the current option flags; each
        // optional, fixed or default attribute use is then kept or dropped by its own random draw.
        RandomAttributeFilter randomAttrFilter = new RandomAttributeFilter(options.generateDefaultAttributes, options.generateFixedAttributes, options.generateOptionalAttributes);

        return new FilterVisitor((Visitor) super.dispatch(complexType), randomAttrFilter);
    }

    public Object dispatch(XSElementDeclaration xsElementDeclaration)
    {
        // Elements of simple type get generated text as their only child, but only when the random
        // draw on fillElements succeeds; otherwise they have no children.
        if(xsElementDeclaration.getTypeDefinition().getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE)
        {
            return RandomUtil.randomBoolean(options.fillElements)?
                    new ManytonVisitor(XSDUtil.generateSampleValue(xsElementDeclaration.getName(), (XSSimpleTypeDefinition) xsElementDeclaration.getTypeDefinition()))
                    : (Visitor)EmptyVisitor.getInstance();
        }
        // Elements of complex type keep the inherited navigation into their type definition.
        return super.dispatch(xsElementDeclaration);
    }

}
