/*
 * Generates a sample XML instance from a schema model and delivers it as SAX events, so it can
 * feed a SAXSource or transformer. parse walks the model in pre-order through a filtered
 * navigator. Each element declaration starts and ends an element, and its attribute uses are
 * routed back through dispatch to be added. The nested navigator wraps children in visitors that
 * keep only the reader's target namespace and root element name, and that repeat each particle a
 * chosen number of times. Output is tuned through reader properties: minimum and maximum repeat
 * counts plus six tri-state flags, where TRUE means always, FALSE never and null at random.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.RepeatVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.tree.visitor.VisitorUtil;
import com.pelvibex.util.ExceptionUtil;
import com.pelvibex.util.RandomUtil;
import com.pelvibex.xml.xsd.filter.NamespaceItemFilter;
import com.pelvibex.xml.xsd.filter.XSDViewFilter;
import com.pelvibex.xml.xsd.visitor.XSObjectListVisitor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class XSDSampleXMLReader
        extends AbstractXSDReader implements Dispatcher {

    public static final Boolean GENERATE_NEVER = Boolean.FALSE;
    /**
     * Being null, this value makes generateBoolean take its random branch.
     */
    public static final Boolean GENERATE_RANDOMLY = null;
    public static final Boolean GENERATE_ALWAYS = Boolean.TRUE;

    public static final String PROP_MINUMUM_ELEMENTS_GENERATED =
        "minimumElementsGenerated";
    public static final String PROP_MAXIMUM_ELEMENTS_GENERATED =
        "maximumElementsGenerated";
    /**
     * These numeric names are parsed as indexes into boolProps, so their values must match the
     * array positions 0 to 5.
     */
    public static final String PROP_FILL_ELEMENTS_FEATURE =
        "0";
    public static final String PROP_FILL_ATTRIBUTES_FEATURE =
        "1";
    public static final String PROP_GENERATE_OPTIONAL_ELEMENTS =
        "2";
    public static final String PROP_GENERATE_OPTIONAL_ATTRIBUTES =
        "3";
    public static final String PROP_GENERATE_FIXED_ATTRIBUTES =
        "4";
    public static final String PROP_GENERATE_DEFAULT_ATTRIBUTES =
        "5";

    /**
     * These bounds for the repeat count apply only where they overlap the schema's own occurrence
     * range.
     */
    private int minimumElementsGenerated = 2;
    private int maximumElementsGenerated = 4;

    /**
     * Indexed by the numeric property names; every flag defaults to always.
     */
    Boolean[] boolProps = new Boolean[] {
            GENERATE_ALWAYS,
            GENERATE_ALWAYS,
            GENERATE_ALWAYS,
            GENERATE_ALWAYS,
            GENERATE_ALWAYS,
            GENERATE_ALWAYS,};

    public void setProperty(String name, Object value)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        // The value must be an Integer; this cast sits outside the try, so any other type throws
        // ClassCastException to the caller.
        if (PROP_MINUMUM_ELEMENTS_GENERATED.equals(name)) {
            minimumElementsGenerated = ((Integer) value).intValue();
        } else if (PROP_MAXIMUM_ELEMENTS_GENERATED.equals(name)) {
            maximumElementsGenerated = ((Integer) value).intValue();
        } else {
            // A non-numeric name, an index outside 0 to 5, or a value that is not a Boolean all
            // throw here and are handed to the base reader instead. For example, "7" goes to
            // super.setProperty.
            try {
                int int1 = Integer.parseInt(name);
                boolProps[int1] = (Boolean) value;
            } catch (Throwable ex) {
                super.setProperty(name, value);
            }
        }
    }

    public Object getProperty(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException {

        if (PROP_MINUMUM_ELEMENTS_GENERATED.equals(name)) {
            return new Integer(minimumElementsGenerated);
        } else if (PROP_MAXIMUM_ELEMENTS_GENERATED.equals(name)) {
            return new Integer(maximumElementsGenerated);
        } else {
            try {
                // Unknown or out-of-range names are delegated to the base reader in the same way
                // as in setProperty.
                return boolProps[Integer.parseInt(name)];
            } catch (Throwable ex) {
                return super.getProperty(name);
            }
        }
    }

    /**
     * Anything other than TRUE or FALSE, including null, is decided by a random boolean.
     */
    protected boolean generateBoolean(Boolean value) {
        if (GENERATE_ALWAYS.equals(value)) {
            return true;
        } else if (GENERATE_NEVER.equals(value)) {
            return false;
        } else {
            return RandomUtil.randomBoolean();
        }
    }

    /**
     * Falls back to true when the property lookup throws, so generation is on by default.
     */
    protected boolean generateBoolean(String name) {

        try {
            return generateBoolean((Boolean) getProperty(name));
        } catch (SAXNotRecognizedException ex) {
            ex.printStackTrace();
        } catch (SAXNotSupportedException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Keeps the base view filter's choices but drops attribute uses from the walk, because
     * attributes are emitted through dispatch when their element starts, not as tree nodes.
     */
    protected static final Filter NAVIGATOR_FILTER =
        new XSDViewFilter() {
        public boolean accept(Object value) {
            if (super.accept(value)) {
                return value instanceof XSAttributeUse ?
                       false : true;
            }

            return false;
        }
    };

    protected class XSDSampleNavigator extends XSDNavigator {

        /**
         * Example with the defaults 2 and 4: minOccurs 1 unbounded gives maxOccurs max(1,4)=4,
         * then the range [max(1,2), min(4,4)] = [2,4], and a random count within it. For minOccurs
         * 5 and maxOccurs 6, the ranges do not overlap (4 < 5), so the schema's own range 5..6 is
         * used.
         */
        private int generateRepeatCount(int minOccurs, int maxOccurs) {
            // -1 is the unbounded marker passed in by dispatch(XSParticle).
            if (maxOccurs == -1) {
                maxOccurs = Math.max(minOccurs, maximumElementsGenerated);
            }

            // An optional single particle (0..1) is decided by the optional-elements flag alone,
            // giving 0 or 1.
            if (minOccurs == 0 && maxOccurs == 1) {
                return generateBoolean(PROP_GENERATE_OPTIONAL_ELEMENTS) ? 1 : 0;
            }

            int minOccurrence;
            int maxOccurrence;

            if (minimumElementsGenerated > maxOccurs ||
                maximumElementsGenerated < minOccurs) {
                minOccurrence = minOccurs;
                maxOccurrence = maxOccurs;
            } else {
                minOccurrence = Math.max(minOccurs, minimumElementsGenerated);
                maxOccurrence = Math.min(maxOccurs, maximumElementsGenerated);
            }

            // Equal bounds, such as 1..1, skip the random call and return that count.
            return minOccurrence == maxOccurrence ?
                   minOccurrence :
                   RandomUtil.random(minOccurrence, maxOccurrence);
        }

        /**
         * Limits the namespace items walked to the reader's target namespace.
         */
        public Object dispatch(XSModel value) {
            return new FilterVisitor(
                (Visitor) super.dispatch(value),
                new NamespaceItemFilter(targetNamespace));
        }

        /**
         * Limits the top-level components of a namespace to the root element chosen by name.
         */
        public Object dispatch(XSNamespaceItem value) {
            return new FilterVisitor(
                (Visitor) super.dispatch(value),
                rootElementFilter);
        }

        /**
         * The particle's content is visited repeatCount times, so a count of 0 leaves that content
         * out of the output.
         */
        public Object dispatch(XSParticle value) {
            int repeatCount =
                    generateRepeatCount(
                        value.getMinOccurs(),
                        value.getMaxOccursUnbounded() ? -1 : value.getMaxOccurs());

            return new RepeatVisitor(
                (Visitor) super.dispatch(value),
                repeatCount);
        }

        /**
         * Only element declarations are tested by name; all other objects pass through this
         * filter.
         */
        protected Filter rootElementFilter =
            new Filter() {
            public boolean accept(Object value) {

                if (value instanceof XSElementDeclaration) {
                    if (!((XSElementDeclaration) value).getName().equals(rootElementName))
                        return false;
                }

                return true;
            }
        };
    }

    /**
     * Emits one element per element declaration reached in the walk. Attributes are added first
     * through addAttribute, then startElement is called, then addText, so that order must be kept.
     */
    private PreorderWalker.NodeTask elementTask =
        new PreorderWalker.NodeTask() {
        public boolean start(Object node, List path)
                throws Exception {

            XSElementDeclaration elementDecl = (XSElementDeclaration) node;
            String value = null;

            // Complex-type elements get attributes but no text. A simple-type element gets a
            // sample value only when the fill-elements flag allows it; otherwise the value stays
            // null.
            if (elementDecl.getTypeDefinition().getTypeCategory() ==
                XSTypeDefinition.COMPLEX_TYPE) {

                XSComplexTypeDefinition complexType =
                        (XSComplexTypeDefinition) elementDecl.getTypeDefinition();

                // Each attribute use of the complex type is passed to this reader's
                // dispatch(Object).
                VisitorUtil.iterate(
                    new XSObjectListVisitor(complexType.getAttributeUses()),
                    XSDSampleXMLReader.this);
            }
            else if (generateBoolean(PROP_FILL_ELEMENTS_FEATURE)) {
                value =
                        XSDUtil.generateSampleValue(elementDecl.getName(),
                                                (XSSimpleTypeDefinition) elementDecl.getTypeDefinition());
            }

            startElement(
                elementDecl.getNamespace(), elementDecl.getName());

            // value is null for complex types and for unfilled simple types.
            addText(value);

            return true;
        }

        public void end(Object node, List path)
                throws Exception {
            // Called after the element's children are walked, so nested output closes in the right
            // order.
            endElement();
        }
    };

    /**
     * An attribute is skipped when any applicable flag check fails, tested in order: fixed,
     * default, then optional. A required attribute with a fixed value is therefore still skipped
     * when the fixed-attributes flag is FALSE. The input is returned unchanged in every case.
     */
    public Object dispatch(Object value) {
        XSAttributeUse attrUse = (XSAttributeUse) value;
        XSAttributeDeclaration attrDecl = attrUse.getAttrDeclaration();

        short constraintType = attrUse.getConstraintType();

        if (constraintType == XSConstants.VC_FIXED &&
            !generateBoolean(PROP_GENERATE_FIXED_ATTRIBUTES))
            return value;

        if (constraintType == XSConstants.VC_DEFAULT &&
            !generateBoolean(PROP_GENERATE_DEFAULT_ATTRIBUTES))
            return value;

        if (!attrUse.getRequired() &&
            !generateBoolean(PROP_GENERATE_OPTIONAL_ATTRIBUTES)) {
            return value;
        }

        // If the fill flag says no, the attribute is still emitted, but with an empty value.
        String attrValue = "";

        if (generateBoolean(PROP_FILL_ATTRIBUTES_FEATURE)) {
            // Attributes with a fixed or default constraint take the constraint value, so the
            // output agrees with the schema.
            if (attrUse.getConstraintType() == XSConstants.VC_NONE) {
                attrValue =
                        XSDUtil.generateSampleValue(attrDecl.getName(),
                                                attrDecl.getTypeDefinition());
            } else {
                attrValue = attrUse.getConstraintValue();
            }
        }

        try {
            addAttribute(attrDecl.getNamespace(),
                         attrDecl.getName(), attrValue != null ? attrValue : "");
        } catch (SAXException se) {
            ExceptionUtil.printStackTrace(se);
            // Wrapped unchecked because dispatch cannot throw SAXException; parse then rewraps it,
            // keeping only the message.
            throw new RuntimeException(se.getMessage());
        }

        return value;
    }

    /**
     * The model is validated first. Only element declarations are mapped to elementTask, and all
     * other nodes just let the walk continue.
     */
    protected void parse(XSModel model) throws SAXException {
        validateTargetNamespace(model);
        validateElementName(model);

        XSDDispatcher dispatcher = new XSDDispatcher();

        dispatcher.setDefaultTask(PreorderWalker.CONTINUE_NODE_TASK);

        dispatcher.mapXSObject(XSConstants.ELEMENT_DECLARATION, elementTask);

        // startDocument and endDocument bracket the walk. An exception from the walk skips
        // endDocument.
        startDocument();

        try {
            new PreorderWalker(
                model,
                new FilterNavigator(
                    new XSDSampleNavigator(),
                    NAVIGATOR_FILTER))
                    .delegateTasks(dispatcher);
        } catch (SAXException se) {
            // SAXExceptions pass through unchanged, and any other exception is wrapped so parse
            // only throws SAXException.
            throw se;
        } catch (Exception e) {
            throw new SAXException(e);
        }

        endDocument();
    }

    /**
     * Command-line demo: args[0] is the schema file path. The generated instance is written
     * indented to a fixed output path, and the elapsed time is printed.
     */
    public static void main(String[] args) throws Exception {
        try {
            long start = System.currentTimeMillis();

            XMLReader xmlReader = new XSDSampleXMLReader();

            // These property and feature names are not handled in this class, so they go to the
            // base reader.
            xmlReader.setProperty("targetNamespace", "test:import");
            xmlReader.setFeature("searchTargetNamespace", true);
            xmlReader.setFeature("searchElementName", true);

            SAXSource saxSource =
                    new SAXSource(xmlReader,
                                  new InputSource(new File(args[0]).toURL().
                                                  toString()
                                  ));

            StreamResult result =
                    new StreamResult(new FileOutputStream(
                            "c:/output.xml"));

            Transformer transformer =
                    TransformerFactory.newInstance().newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT,
                                          "yes");

            transformer.setOutputProperty(
                "{http://xml.apache.org/xslt}indent-amount", "4");

            transformer.transform(saxSource, result);

            System.err.println("took :" +
                               (System.currentTimeMillis() - start) + " msec");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
