package com.pelvibex.xml.xsd;

import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.util.NotFoundException;
import com.pelvibex.util.RandomUtil;
import com.pelvibex.util.Util;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.infoset.InfosetUtil;
import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.pelvibex.xml.transform.TransformerUtil;
import com.pelvibex.xml.xsd.filter.XSDViewFilter;
import com.pelvibex.xml.xsd.infoset.XSDClarkNameConvertor;
import com.pelvibex.xml.xsd.infoset.XSDSampleValueConvertor;
import com.pelvibex.xml.xsd.infoset.XSDSampleXMLInfoSetNavigator;
import com.pelvibex.xml.xsd.infoset.XSDXMLInfoSet;
import com.pelvibex.xml.xsd.visitor.XSDViewNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.SchemaDVFactory;
import org.apache.xerces.impl.dv.ValidatedInfo;
import org.apache.xerces.impl.dv.ValidationContext;
import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.validation.ValidationState;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.XSImplementationImpl;
import org.apache.xerces.impl.xs.XSModelImpl;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * This class is for utility methods in Xerces XML SchemaGrammar API.
 *
 */
public final class XSDUtil implements Namespaces {

    /**
     * This parameter is used for creating {@link XSLoader}
     */
    public static final String DOM_IMPLEMENTATION_REGISTRY = "org.apache.xerces.dom.DOMXSImplementationSourceImpl";
    /**
     * This parameter is used for creating {@link XSLoader}
     */
    public static final String DOM_IMPLEMENTATION = "XS-Loader";

    /**
     * This method return builtin schema for this XML SchemaGrammar Infoset
     *
     * @return builtin schema final
     */
    public static XSModel getBuiltInSchema() {
        // No user grammars are passed, so the model holds only the components Xerces supplies
        // itself.
        return new XSModelImpl(new SchemaGrammar[]{});
    }

    /**
     * This method reads XML Schema with given <code>location</code>.
     *
     * @param location location of the XSD.
     * @return SchemaGrammar Model
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    public static XSModel readXSD(String location) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Uses the catalog resolver and no error handler.
        return readXSD(location, true, null, null);
    }

    /**
     * This method reads XML Schema from a source.
     *
     * @param location        location of the XSD.
     * @param validate        ignored; the loader always validates the schema
     * @param handler         error-handler
     * @param resourceResolver LSResourceResolver
     * @return Model for this SchemaGrammar is returned
     * @throws IllegalAccessException    reflection api
     * @throws InstantiationException    reflection api
     * @throws ClassNotFoundException    reflection api
     */
    public static XSModel readXSD(String location, boolean validate,
                                  LSResourceResolver resourceResolver,
                                  DOMErrorHandler handler)
            throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        // validate is not passed on; createXSLoader turns validation on in every case.
        XSLoader loader = createXSLoader(resourceResolver, handler);
        return loader.loadURI(location);
    }

    /**
     * This method creates a loader for {@link XSModel}.
     * Refer {@link org.w3c.dom.ls.LSParser} for details
     *
     * @param resourceResolver for resolving the Schema Imports.
     * @param handler
     * @return Loader.
     * @throws ClassNotFoundException    reflection api
     * @throws InstantiationException    if the instantiation fails.
     * @throws IllegalAccessException
     */
    public static XSLoader createXSLoader(LSResourceResolver resourceResolver, DOMErrorHandler handler) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // This sets a JVM-wide system property, so it also affects every later
        // DOMImplementationRegistry lookup in the process.
        System.setProperty(DOMImplementationRegistry.PROPERTY, DOM_IMPLEMENTATION_REGISTRY);

        DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
        // The cast requires the registry to return the Xerces XS implementation. If no source
        // offers the feature, impl is null and the next line throws NullPointerException.
        XSImplementationImpl impl = (XSImplementationImpl) registry.getDOMImplementation(DOM_IMPLEMENTATION);

        XSLoader loader = impl.createXSLoader(null);
        DOMConfiguration configuration = loader.getConfig();

        configuration.setParameter("validate", Boolean.TRUE);


        // Imports and includes fall back to the catalog resolver, so the loader always has a
        // resolver set.
        if (resourceResolver == null)
            resourceResolver = XSDResourceResolver.getCatalogResolver();

        configuration.setParameter("resource-resolver", resourceResolver);

        // Without a handler, the loader's default error reporting applies.
        if (handler != null)
            configuration.setParameter("error-handler", handler);

        return loader;
    }

    /**
     * This method is used to serialize the Schema Model to the given result.
     * <p/>
     * An XMLReader sends a stream of SAX Events on the elements found in the XML Schema,
     * which are then written to the result by an identity transformer.
     *
     * @param uri
     * @param sink
     * @throws SAXNotSupportedException
     * @throws SAXNotRecognizedException
     * @throws javax.xml.transform.TransformerException
     */
    public static void serialize(XSModel model, String uri, Result sink)
            throws SAXNotSupportedException, SAXNotRecognizedException, TransformerException {

        // XSDXMLReader4 is loaded by name. Any failure to load or construct it falls back to the
        // base XSDXMLReader; the subclass differs only in how relative schema locations are
        // computed.
        XMLReader reader;
        try {
            reader = (XMLReader) Class.forName("com.pelvibex.xml.xsd.XSDXMLReader4").newInstance();
        } catch (Exception e) {
            reader = new XSDXMLReader();
        }

        // The reader is fixed to the given namespace, and its own search for one is switched off.
        reader.setProperty("targetNamespace", uri);
        reader.setFeature("searchTargetNamespace", false);

        SAXSource source = new SAXSource(reader, new ObjectInputSource(model));
        TransformerUtil.createTransformer(null, true, true).transform(source, sink);
    }

    /**
     * This method creates NamespaceSupport object which contains namespaces in the xsd files
     *
     * @param model
     * @return namespacesupport
     */
    public static XNamespaceSupport createNamespaceSupport(XSModel model) {
        XNamespaceSupport namespaceSupport = new XNamespaceSupport();
        StringList namespaces = model.getNamespaces();

        for (int i = 0; i < namespaces.getLength(); ++i) {
            String namespace = namespaces.item(i);
            // Getting a null entry means a schema without a target namespace; it gets no prefix.
            if (namespace == null) continue;
            String prefix = namespace;
            namespaceSupport.declarePrefix(prefix);
        }
        return namespaceSupport;
    }

    /**
     * This method returns Name of this SchemaGrammar Component
     *
     * @param object of {@link org.apache.xerces.xs.XSObject}
     * @return clark-notation for XML name
     */
    public static String toClarkName(XSObject object) {
        // An attribute use has no name of its own, so the name of its attribute declaration is
        // used.
        if (object instanceof XSAttributeUse)
            object = ((XSAttributeUse) object).getAttrDeclaration();

        return ClarkName.toClarkName(object.getNamespace(), object.getName());
    }

    /**
     * This method checks whether name of this SchemaGrammar Component equals the given name
     *
     * @param object    of {@link org.apache.xerces.xs.XSObject}
     * @param namespace namespace of the name to compare with
     * @param local     local part of the name to compare with
     * @return <code>true</code> if equals <code>false</code> otherwise
     */
    public static boolean equals(XSObject object, String namespace, String local) {
        String name = XSDUtil.toClarkName(object);
        String cn = ClarkName.toClarkName(namespace, local);

        return Util.equals(name, cn);
    }

    /**
     * This format is used for formatting dates.
     */
    public static final SimpleDateFormat XSD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * This format is used for formatting times.
     */
    public static final SimpleDateFormat XSD_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    protected static int MIN = 0;
    protected static int MAX = 1;
    /**
     * Range for integer, decimal, float and double samples. positiveInteger uses it only from 0
     * upward.
     */
    protected static int[] integerRange = {-456, 456};
    protected static int[] intRange = {Integer.MIN_VALUE, Integer.MAX_VALUE};
    protected int[] shortRange = {Short.MIN_VALUE, Short.MAX_VALUE};
    protected int[] byteRange = {-127, 128};
    protected static long[] longRange = {Long.MIN_VALUE, Long.MAX_VALUE};

    /**
     * This method returns True builtin primitive type.
     *
     * @param type of simpletype of which primitive type is required
     * @return True primitive/builtin simple type.
     */
    public static XSSimpleTypeDefinition getBuiltInSimpleType(XSSimpleTypeDefinition type) {
        // Walks up the base-type chain until it reaches a type in the XML Schema namespace, so a
        // user restriction resolves to its nearest built-in. A restriction of positiveInteger
        // yields positiveInteger, not decimal. The loop always ends, at the latest at
        // anySimpleType.
        do {
            if ("http://www.w3.org/2001/XMLSchema".equals(type.getNamespace())) return type;
            type = (XSSimpleTypeDefinition) type.getBaseType();
        } while (true);
    }

    public static String generateSampleValue(String defaultValue, XSSimpleTypeDefinition simpleType) {
        // Enumerations take precedence: one listed value is picked at random, so an enumerated
        // type always gets a value from its own list.
        String[] items = getEnumeratedValues(simpleType);
        if (items != null && items.length > 0) {
            return items[RandomUtil.random(0, items.length - 1)];
        }

        // Only the built-in type decides the value from here on; other facets of simpleType are
        // not consulted.
        XSSimpleTypeDefinition primitive = getBuiltInSimpleType(simpleType);
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "boolean"))
            return RandomUtil.randomBoolean() ? "true" : "false";
        // decimal, float and double also receive an integer string, which is lexically valid for
        // all four.
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "integer")
                || equals(primitive, "http://www.w3.org/2001/XMLSchema", "decimal")
                || equals(primitive, "http://www.w3.org/2001/XMLSchema", "float")
                || equals(primitive, "http://www.w3.org/2001/XMLSchema", "double")) {
            return Integer.toString(RandomUtil.random(integerRange[MIN], integerRange[MAX]));
        }
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "positiveInteger"))
            return Integer.toString(RandomUtil.random(0, integerRange[MAX]));
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "decimal"))
            return Integer.toString(RandomUtil.random(integerRange[MIN], integerRange[MAX]));
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "int"))
            return Integer.toString(RandomUtil.random(intRange[MIN], intRange[MAX]));
        // A magnitude from 0 to Long.MAX_VALUE with a random sign avoids negating Long.MIN_VALUE.
        // The result "-0" is still a valid long lexical.
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "long")) {
            String negative = RandomUtil.randomBoolean() ? "" : "-";
            return negative + Long.toString(RandomUtil.random(0L, longRange[MAX]));
        }
        // Dates and times use the current clock in the default time zone and carry no zone suffix.
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "date"))
            return XSD_DATE_FORMAT.format(new Date());
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "time"))
            return XSD_TIME_FORMAT.format(new Date());
        // The result has the form yyyy-MM-dd'T'HH:mm:ss. Both parts come from one Date, so they
        // agree.
        if (equals(primitive, "http://www.w3.org/2001/XMLSchema", "dateTime")) {
            Date date = new Date();
            return XSD_DATE_FORMAT.format(date) + 'T' + XSD_TIME_FORMAT.format(date);
        } else
            return defaultValue;
    }

    /**
     * Returns nsUri when the model has a schema for it. On a miss, many=false throws. many=true
     * instead returns the last listed namespace other than the XML Schema one, which is null if
     * that entry is the no-namespace schema or no such entry exists.
     */
    public static String getTargetNamespace(XSModel model, String nsUri, boolean many) throws NotFoundException {
        boolean found = false;
        String lasturi = null;
        StringList list = model.getNamespaces();
        for (int i = 0; i < list.getLength(); i++) {
            String ns = list.item(i);
            if (!"http://www.w3.org/2001/XMLSchema".equals(ns))
                lasturi = ns;
            if (!Util.equals(ns, nsUri)) continue;
            else {
                found = true;
                break;
            }
        }

        if (!found) {
            if (!many)
                throw new NotFoundException("No Schema is found with targetNamespace: " + nsUri);
            else
                nsUri = lasturi;
        }

        return nsUri;
    }

    /**
     * rootElement is used only if item declares a global element of that name. Otherwise the first
     * global element declaration is returned. A named but absent rootElement also falls through to
     * that first element, even when many is false. An item with no elements throws.
     */
    public static String getElementName(XSNamespaceItem item, String rootElement, boolean many) throws NotFoundException {
        String rootElementName = null;

        if (rootElement == null && !many)
            throw new NotFoundException("RootElement name is not specified: ");
        else if (rootElement != null && item.getElementDeclaration(rootElement) != null)
            rootElementName = rootElement;
        else {
            XSNamedMap namedMap = item.getComponents(XSConstants.ELEMENT_DECLARATION);
            int l = namedMap.getLength();
            if (l == 0)
                throw new NotFoundException("No elements found in targetNamespace: " + item.getSchemaNamespace());
            XSObject ele = namedMap.item(0);
            rootElementName = ele.getName();
        }

        return rootElementName;
    }

    /**
     * Returns null, never an empty array, when there are no enumeration values. Only boolean
     * itself is listed as true/false; a restriction of boolean without enumerations yields null
     * here.
     */
    public static String[] getEnumeratedValues(XSSimpleTypeDefinition type) {
        if (equals(type, "http://www.w3.org/2001/XMLSchema", "boolean"))
            return new String[]{"true", "false"};

        XSObjectList facets = type.getMultiValueFacets();
        if (facets == null) return null;
        ArrayList list = new ArrayList();
        // Values from all enumeration facets are concatenated in facet order, and duplicates are
        // kept.
        for (int i = 0; i < facets.getLength(); i++) {
            XSMultiValueFacet facet = (XSMultiValueFacet) facets.item(i);
            if (facet.getFacetKind() == XSSimpleTypeDefinition.FACET_ENUMERATION) {
                StringList l = facet.getLexicalFacetValues();
                for (int j = 0; j < l.getLength(); j++)
                    list.add(l.item(j));
            }
        }
        return list.size() > 0 ? (String[]) list.toArray(new String[0]) : null;
    }

    private static ValidationContext getValidationContext() {
        // A fresh state per call, so nothing carries over between validations.
        return new ValidationState();
    }

    /**
     * Throws InvalidDatatypeValueException when value is not valid for type. On success, info
     * holds the actual and normalized values and, for a union, the member type that matched.
     */
    public static ValidatedInfo validateString(String value, XSSimpleType type) throws InvalidDatatypeValueException {
        ValidatedInfo info = new ValidatedInfo();
        type.validate(value, getValidationContext(), info);

        Object actualValue = info.actualValue;
        String normalizedValue = info.normalizedValue;
        XSSimpleType validatedType = info.memberType;

        return info;
    }

    public static ValidatedInfo validateString(String value, String typeName) throws InvalidDatatypeValueException {
        // typeName is a bare local name such as "int", not a Clark name; XSDTypes.getBuiltInType
        // accepts Clark names.
        XSSimpleType type = SchemaDVFactory.getInstance().getBuiltInType(typeName);
        return validateString(value, type);
    }

    public static void generateSampleXML(XSModel xsd, Result sink, SampleXMLOptions options) throws TransformerException {
        InfosetUtil.generateSampleXML(xsd, sink,
                new XSDSampleXMLInfoSetNavigator(options),
                XSDXMLInfoSet.XML_INFO_SET,
                XSDClarkNameConvertor.getInstance(),
                new XSDSampleValueConvertor(true),
                options);
    }

    /**
     * Null items, such as an absent namespace, are copied as null.
     */
    public static String[] toArray(StringList list) {
        String[] a = new String[list.getLength()];
        for (int i = 0; i < a.length; i++)
            a[i] = list.item(i);
        return a;
    }

    public static boolean equals(XSModel model1, XSModel model2) {
        return equals((Object) model1, (Object) model2);
    }

    public static boolean equals(XSObject component1, XSObject component2) {
        return equals((Object) component1, (Object) component2);
    }

    /**
     * Structural equality: both trees are walked in preorder through the same filtered view and
     * compared by their string form. They are equal only if every string matches and both walks
     * end at the same step.
     */
    private static boolean equals(Object component1, Object component2) {
        XSDNavigator xsdNavigator = XSDViewNavigator.getInstance();
        XSDViewFilter xsdFilter = XSDViewFilter.getInstance();
        StringConvertor sc = XSDStringConvertor.getInstance();

        FilterNavigator navigator = new FilterNavigator(xsdNavigator, xsdFilter);
        PreorderWalker walker1 = new PreorderWalker(component1, navigator);
        PreorderWalker walker2 = new PreorderWalker(component2, navigator);

        while (true) {
            Object child1 = walker1.next();
            if (child1 == null)
                return walker2.next() == null;
            Object child2 = walker2.next();

            if (child2 == null)
                return false;
            if (!Util.equals(sc.toString(child1), sc.toString(child2)))
                return false;

            // a node already on the path means a recursive definition; don't descend into it again
            Stack path = walker1.getPath();
            // indexOf finds the first occurrence. Unless that is the last path entry, both walkers
            // are skipped together so they stay aligned.
            int index = path.indexOf(child1);
            if (index != path.size() - 1) {
                walker1.skip();
                walker2.skip();
            }
        }
    }

    /**
     * Ad-hoc check: compares a schema with itself, then validates "test" against int, which throws
     * InvalidDatatypeValueException.
     */
    public static void main(String[] args) throws Exception {
        XSModel model1 = XSDUtil.readXSD("c:\\def.xsd");
        XSModel model2 = XSDUtil.readXSD("c:\\def.xsd");

        System.err.println(XSDUtil.equals(model1, model2));

        XSSimpleType type = SchemaDVFactory.getInstance().getBuiltInType("int");
        System.out.println("type = " + type);
        ValidatedInfo vi = XSDUtil.validateString("test", type);
        System.out.println(vi);
    }
}
