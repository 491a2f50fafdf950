/*
 * Builds JMX model MBean metadata for a target object from an XML resource named after the
 * target's class, read with SAX. The build method wires a parser to a tree of inner handlers.
 * MBeanHandler passes each descriptors, attribute, operation and notification element to a
 * dedicated child handler. Each child builds one info object and adds it to its parent's lists in
 * switchWriter. Afterwards build copies those lists into the builder and adds an accessor
 * operation for each mapped getter or setter, and the getMBean*Info methods return the lists as
 * typed arrays. Descriptor values go through evaluate, which asks service-registered
 * JMXDescriptorHandler providers to turn their text into typed values.
 */
package pelvibex.management.builder;

import com.pelvibex.util.ExceptionUtil;
import com.pelvibex.util.lang.ClassUtil;
import com.pelvibex.xml.sax.AbstractXMLWriter;
import com.pelvibex.xml.sax.SAXUtil;

import pelvibex.management.IMBeanInfoBuilder;
import pelvibex.management.JMXDescriptorHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.discovery.tools.Service;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlMBeanInfoBuilder implements IMBeanInfoBuilder {
    /**
     * Getter methods for attributes.
     */
    public static final String GET_METHOD = "getMethod";
    /**
     * Setter methods for attributes.
     */
    public static final String SET_METHOD = "setMethod";
    /**
     * Shared by every builder instance and filled on the first evaluate call; null means the
     * providers have not been discovered yet, and once filled the list is never reloaded.
     */
    private static ArrayList providers = null;
    private Object target;
    /**
     * Derived from the target's class name with dots turned into slashes, so a class a.b.Service
     * is read from a/b/Service.xml through the target's class loader.
     */
    private String resourcePath;
    /**
     * These lists hold ModelMBean*Info objects; the array getters cast every element, so a list
     * passed in through a setter must hold only the matching type or those getters throw
     * ClassCastException.
     */
    private ArrayList attributes = new ArrayList();
    private ArrayList operations = new ArrayList();
    private ArrayList notifications = new ArrayList();
    /**
     * Stays null unless build finds a class-level description or descriptors element.
     */
    private Descriptor classDescriptor = null;

    /**
     * The target must not be null, because its class is read here; nothing is loaded or parsed
     * until build is called.
     */
    public XmlMBeanInfoBuilder(Object target) {
        this.target = target;
        resourcePath = target.getClass().getName().replace('.', '/') + ".xml";
    }

    /**
     * Copies the list into a typed array in list order; an empty list gives a zero-length array.
     */
    public MBeanAttributeInfo[] getMBeanAttributeInfo() {
        ModelMBeanAttributeInfo[] attrArray = new ModelMBeanAttributeInfo[attributes.size()];
        for (int i = 0; i < attributes.size(); i++)
            attrArray[i] = (ModelMBeanAttributeInfo) attributes.get(i);
        return attrArray;
    }

    public MBeanOperationInfo[] getMBeanOperationInfo() {
        ModelMBeanOperationInfo[] operArray = new ModelMBeanOperationInfo[operations.size()];
        for (int i = 0; i < operations.size(); i++)
            operArray[i] = (ModelMBeanOperationInfo) operations.get(i);
        return operArray;
    }

    public MBeanNotificationInfo[] getMBeanNotificationInfo() {
        ModelMBeanNotificationInfo[] notifArray = new ModelMBeanNotificationInfo[notifications.size()];
        for (int i = 0; i < notifications.size(); i++)
            notifArray[i] = (ModelMBeanNotificationInfo) notifications.get(i);
        return notifArray;
    }

    /**
     * Constructors are never read from the XML, so this is always an empty array.
     */
    public MBeanConstructorInfo[] getMBeanConstructorInfo() {
        return new ModelMBeanConstructorInfo[0];
    }

    public Descriptor getClassDescriptor() {
        return classDescriptor;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in later calls to
     * getMBeanAttributeInfo; the other two list getters behave the same way.
     */
    public ArrayList getAttributes() {
        return attributes;
    }

    public ArrayList getOperations() {
        return operations;
    }

    public ArrayList getNotifs() {
        return notifications;
    }

    /**
     * Replaces the list reference; a later build overwrites this list along with operations,
     * notifications and the class descriptor.
     */
    public void setAttributes(ArrayList attrs) {
        attributes = attrs;
    }

    public void setOperations(ArrayList opers) {
        operations = opers;
    }

    public void setNotifs(ArrayList notifs) {
        notifications = notifs;
    }

    public void setClassDescriptor(Descriptor desc) {
        classDescriptor = desc;
    }

    /**
     * Parsing must finish before the loop below runs, because the accessor operations are built
     * from the attribute descriptors that the handlers produce.
     */
    public void build() throws Exception {
        InputStream stream;
        stream = target.getClass().getClassLoader().getResourceAsStream(resourcePath);
        MBeanHandler handler = new MBeanHandler();
        SAXParserFactory saxFactory = SAXUtil.createSAXParserFactory(true, true, false);
        SAXParser parser = saxFactory.newSAXParser();
        XMLReader reader = parser.getXMLReader();

        // The resolver is registered before parsing, so the two known DOCTYPE public ids load
        // their DTDs from bundled resources.
        reader.setEntityResolver(new DTDResolver());
        reader.setContentHandler(handler);
        handler.parse(reader, new InputSource(stream));
        // Both fields now point at the handler's own lists, so the generated accessor operations
        // are appended to the same list that holds the parsed operations.
        this.attributes = handler.attrs;
        this.operations = handler.operations;
        ModelMBeanAttributeInfo[] atts = new ModelMBeanAttributeInfo[attributes.size()];
        for(int i=0;i<attributes.size();i++) {
            ModelMBeanAttributeInfo attribute = (ModelMBeanAttributeInfo) attributes.get(i);

            //operation for get
            String getMapName = (String)attribute.getDescriptor().getFieldValue("getMethod");
            // The attribute handler stores these descriptor fields only when the access mode
            // allows it and the XML names a method, so either value may be null.
            String setMapName = (String)attribute.getDescriptor().getFieldValue("setMethod");
            String attributeType = attribute.getType();
            String attributeName = attribute.getName();
            // A single parameter named and typed after the attribute; only the setter operation
            // uses it.
            MBeanParameterInfo[] getparms = new MBeanParameterInfo[1];
            getparms[0]=new MBeanParameterInfo(attributeName,attributeType,attribute.getDescription());

            // Example: attribute Count of type int with getMethod getCount and setMethod setCount
            // adds getCount with no parameters, returning int with INFO impact, and setCount
            // taking one int, returning void with ACTION impact.
            if(getMapName != null) {
                ModelMBeanOperationInfo get = new ModelMBeanOperationInfo(getMapName,"Gets the value of "+attributeName,null,attributeType,MBeanOperationInfo.INFO);
                operations.add(get);
            }
            //operation for set
            if(setMapName != null) {
                ModelMBeanOperationInfo set = new ModelMBeanOperationInfo(setMapName,"Sets the value of "+attributeName,getparms,"void",MBeanOperationInfo.ACTION);
                operations.add(set);
            }
        }

        // Taken from the handler last; classDescriptor is null if the XML had neither a class
        // description nor class descriptors.
        notifications = handler.notifs;

        classDescriptor = handler.desc;
    }

    /**
     * Loads the named type through the target's class loader. If loading fails, the error is
     * printed and the raw text is returned. Otherwise each provider is asked in turn and the first
     * non-null result wins; if every provider declines, the text comes back unchanged.
     */
    public Object evaluate(String type, String fieldName, String text) {
        Class valueClass = null;
        try {
            valueClass = ClassUtil.loadClass(type, target.getClass().getClassLoader());
        } catch (ClassNotFoundException ex) {
            System.err.println("excetion encountered while loading attribute class : " + type);
            ExceptionUtil.printStackTrace(ex);
            return text;
        }

        // Providers come from commons-discovery, which lists the implementations of
        // JMXDescriptorHandler registered as services.
        if (providers == null) {
            providers = new ArrayList();
            Enumeration e = Service.providers(JMXDescriptorHandler.class);
            while (e.hasMoreElements()) providers.add(e.nextElement());
        }
        for (Iterator i = providers.iterator(); i.hasNext();) {
            JMXDescriptorHandler handler = (JMXDescriptorHandler) i.next();
            Object value = handler.evaluate(target, valueClass, fieldName, text);
            if (value != null)
                return value;
        }

        return text;
    }

    /**
     * Maps the two recognised public ids to DTD files looked up relative to this inner class. An
     * unknown id returns null. A DOCTYPE without a public id makes publicId.equals throw, which
     * the catch turns into a printed message and a null result.
     */
    class DTDResolver implements EntityResolver {
        public InputSource resolveEntity(String publicId, String iri) {
            try {
                if (publicId.equals("-//JBoss//DTD JBOSS XMBEAN 1.0//EN")) {
                    InputStream dtdStream = (getClass()).getResourceAsStream("jboss_xmbean_1_0.dtd");
                    return new InputSource(dtdStream);
                } else if (publicId.equals("-//JBoss//DTD JBOSS XMBEAN 1.1//EN")) {
                    InputStream dtdStream = (getClass()).getResourceAsStream("jboss_xmbean_1_1.dtd");
                    return new InputSource(dtdStream);
                } else {
                    System.err.println("Cannot resolve entity: " + publicId);
                    return null;
                }
            } catch (Exception e) {
                System.err.println("Cannot load local entity resource for: " + publicId);
                return null;
            }
        }
    }

    /**
     * Root handler for the document. Its own end-element logic only stores the text of a
     * description element as the Description field of the class descriptor.
     */
    class MBeanHandler extends AbstractXMLWriter {
        ArrayList attrs = new ArrayList();
        ArrayList operations = new ArrayList();
        ArrayList notifs = new ArrayList();

        /**
         * Set either by a description element or by MBeanClassDescriptorsHandler.switchWriter,
         * which replaces the whole object, including with null when the descriptors element held
         * no descriptor entries.
         */
        Descriptor desc;

        public void _endElement(String namespace, String localName, String qName) throws SAXException {
            if (localName.equals("description")) {
                if (desc == null)
                    desc = new DescriptorSupport();
                desc.setField("Description", contents.toString());
            }
        }

        /**
         * Maps the four section names to fresh child handlers, one per element occurrence, and
         * returns null for every other name.
         */
        protected AbstractXMLWriter createXMLWriter(String namespace,
                                                    String localName, String qName, Attributes atts) throws SAXException {
            if (localName.equals("descriptors")) {
                return new MBeanClassDescriptorsHandler();
            } else if (localName.equals("attribute")) {
                return new MBeanAttributeHandler();
            } else if (localName.equals("operation")) {
                return new MBeanOperationHandler();
            } else if (localName.equals("notification")) {
                return new MBeanNotificationHandler();
            } else
                return null;
        }

        /**
         * Returns false for exactly the four names that createXMLWriter maps to child handlers,
         * and true for everything else.
         */
        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            return !(localName.equals("descriptors")
                    || localName.equals("attribute")
                    || localName.equals("operation")
                    || localName.equals("notification"));
        }
    }

    /**
     * Collects descriptor name/value pairs for one attribute and converts each value using the
     * attribute's type. The parent must be an MBeanAttributeHandler whose type element has already
     * been read, otherwise the cast fails or a null type is passed to evaluate.
     */
    class MBeanAttributeDescriptorsHandler extends AbstractXMLWriter {
        Descriptor desc = null;

        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            contents.reset();
            if (localName.equals("descriptor")) {
                if (desc == null)
                    desc = new DescriptorSupport();
                String name = atts.getValue("name");
                String value = atts.getValue("value");

                String type = ((MBeanAttributeHandler) parent).type;
                // The first value for a name wins; for example, two descriptor elements named
                // persistPolicy keep only the first value.
                if (desc.getFieldValue(name) == null)
                    desc.setField(name, evaluate(type, name, value));

                return true;
            }

            return true;
        }

        /**
         * Gives the collected descriptor to the attribute handler; it is null if no descriptor
         * element appeared, and the attribute handler then creates an empty one when the attribute
         * ends.
         */
        protected void switchWriter(AbstractXMLWriter parent) {
            super.switchWriter(parent);
            if (parent instanceof MBeanAttributeHandler)
                ((MBeanAttributeHandler) parent).desc = desc;
        }
    }

    /**
     * Works like the attribute version, but every value is evaluated as java.lang.String because
     * an operation has no single value type.
     */
    class MBeanOperationDescriptorsHandler extends AbstractXMLWriter {

        private Descriptor descriptor = null;

        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            contents.reset();
            if (localName.equals("descriptor")) {
                if (descriptor == null)
                    descriptor = new DescriptorSupport();
                String name = atts.getValue("name");
                String value = atts.getValue("value");

                if (descriptor.getFieldValue(name) == null)
                    descriptor.setField(name, evaluate("java.lang.String", name, value));
                return true;
            }

            return true;
        }

        protected void switchWriter(AbstractXMLWriter parent) {
            super.switchWriter(parent);
            if (parent instanceof MBeanOperationHandler)
                ((MBeanOperationHandler) parent).operDesc = descriptor;
        }
    }

    /**
     * Builds one ModelMBeanOperationInfo from the name, description and return-type children, the
     * parameter handlers and an optional descriptors block, and adds it to the root handler when
     * switchWriter is called.
     */
    class MBeanOperationHandler extends AbstractXMLWriter {

        public Descriptor operDesc;

        ArrayList params = new ArrayList(5);
        private String name;
        private String returnType;
        private String description;
        private int impact;

        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            contents.reset();
            if (localName.equals("operation")) {
                String impactStr = atts.getValue("impact");
                try {
                    // The impact attribute must name a public static field of MBeanOperationInfo,
                    // such as ACTION or INFO, read by reflection; a missing or unknown name is
                    // wrapped in a SAXException, which aborts the parse.
                    impact = MBeanOperationInfo.class.getField(impactStr).getInt(null);
                } catch (Exception ex) {
                    throw new SAXException(ex);
                }
            }
            // Returns false for the two names that createXMLWriter hands to child handlers.
            return !(localName.equals("parameter") || localName.equals("descriptors"));
        }

        public void _endElement(String namespace, String localName, String qName) throws SAXException {
            if (localName.equals("description")) {
                description = contents.toString();
            } else if (localName.equals("name")) {
                name = contents.toString();
            } else if (localName.equals("return-type")) {
                returnType = contents.toString();
            } else if (localName.equals("operation")) {
                if (operDesc == null)
                    operDesc = new DescriptorSupport();

                // These three fields are written after any XML descriptors were merged in, so they
                // overwrite same-named entries from the descriptors block.
                operDesc.setField("name", name);
                operDesc.setField("descriptorType", "operation");
                operDesc.setField("role", "operation");

                // A missing return-type means void; an array such as java.lang.String[] becomes
                // [Ljava.lang.String;.
                if (returnType == null)
                    returnType = "void";
                else if (returnType.endsWith("[]"))
                    returnType = "[L" + returnType.substring(0, returnType.indexOf("[]")) + ";";

                // Parameters keep the order in which their handlers added them, which is the order
                // they appear in the document.
                object = new ModelMBeanOperationInfo(name, description, (MBeanParameterInfo[]) params.toArray(new MBeanParameterInfo[params.size()]), returnType, impact, operDesc);
            }
            // Clearing the buffer after each element keeps one element's text from running into
            // the next element's value.
            contents.reset();
        }

        protected AbstractXMLWriter createXMLWriter(String namespace, String localName,
                                                    String qName, Attributes atts) throws SAXException {
            if (localName.equals("parameter")) {
                return new MBeanParameterHandler();
            } else if (localName.equals("descriptors")) {
                return new MBeanOperationDescriptorsHandler();
            }
            return super.createXMLWriter(namespace, localName,
                    qName, atts);
        }

        /**
         * Appends the finished operation to the root handler's list when that handler is the
         * parent.
         */
        protected void switchWriter(AbstractXMLWriter parent) {
            super.switchWriter(parent);

            if (parent instanceof MBeanHandler) {
                ((MBeanHandler) parent).operations.add(getObject());
            }
        }
    }

    /**
     * Builds one MBeanParameterInfo from its name, type and description children and adds it to
     * the enclosing operation's parameter list.
     */
    class MBeanParameterHandler extends AbstractXMLWriter {
        private String name;
        private String type;
        private String description;

        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            contents.reset();
            return true;
        }

        public void _endElement(String namespace, String localName, String qName) throws SAXException {
            if (localName.equals("description")) {
                description = contents.toString();
            } else if (localName.equals("name")) {
                name = contents.toString();
            } else if (localName.equals("type")) {
                type = contents.toString();
            } else if (localName.equals("parameter")) {
                object = new MBeanParameterInfo(name, type, description);
            }
            contents.reset();
        }

        protected void switchWriter(AbstractXMLWriter parent) {
            super.switchWriter(parent);

            if (parent instanceof MBeanOperationHandler) {
                ((MBeanOperationHandler) parent).params.add(getObject());
            }
        }
    }

    /**
     * Builds one ModelMBeanAttributeInfo from the access mode, the accessor method names, the
     * name, type and description children and an optional descriptors block.
     */
    class MBeanAttributeHandler extends AbstractXMLWriter {

        public Descriptor desc;

        private String name;
        private String type;
        private String description;
        private String getMethod;
        private String setMethod;
        private boolean readable;
        private boolean writable;
        private boolean isGetter;

        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            contents.reset();

            if (localName.equals("attribute")) {
                // The access attribute must be present or equals throws; read-write sets both
                // flags, and any value other than the three listed sets neither.
                String access = atts.getValue("access");
                readable = access.equals("read-only") || access.equals("read-write");
                writable = access.equals("write-only") || access.equals("read-write");

                String temp = atts.getValue("getMethod");
                if (temp != null) {
                    // Marks the getter as an is-style getter when its name starts with is in any
                    // letter case, for example isRunning.
                    isGetter = temp.toUpperCase().startsWith("IS");
                    getMethod = temp;
                }
                setMethod = atts.getValue("setMethod");
            }
            return !(localName.equals("descriptors"));
        }

        public void _endElement(String namespace, String localName, String qName) throws SAXException {
            if (localName.equals("description")) {
                description = contents.toString();
            } else if (localName.equals("name")) {
                name = contents.toString();
            } else if (localName.equals("type")) {
                type = contents.toString();
            } else if (localName.equals("attribute")) {
                if (desc == null)
                    desc = new DescriptorSupport();
                desc.setField("name", name);
                desc.setField("descriptorType", "attribute");
                // Accessor names are stored only when the access mode allows them; for example,
                // access read-only with setMethod setX drops setX, so build generates no setter
                // operation for it.
                if (readable && getMethod != null)
                    desc.setField("getMethod", getMethod);
                if (writable && setMethod != null)
                    desc.setField("setMethod", setMethod);

                // The name, type and description children are read before the attribute element
                // closes, so they are all set by the time this runs.
                object = new ModelMBeanAttributeInfo(name, type, description, readable, writable, isGetter, desc);
            }
            contents.reset();
        }

        protected void switchWriter(AbstractXMLWriter parent) {
            super.switchWriter(parent);

            // Appends the finished attribute to the root handler's list when that handler is the
            // parent.
            if (parent instanceof MBeanHandler)
                ((MBeanHandler) parent).attrs.add(getObject());
        }

        protected AbstractXMLWriter createXMLWriter(String namespace,
                                                    String localName, String qName, Attributes atts) throws SAXException {
            if (localName.equals("descriptors")) {
                return new MBeanAttributeDescriptorsHandler();
            }
            return super.createXMLWriter(namespace, localName,
                    qName, atts);
        }
    }

    /**
     * Collects class-level descriptor pairs as strings, keeping only the first value for each
     * name, and passes the result to the root handler.
     */
    class MBeanClassDescriptorsHandler extends AbstractXMLWriter {
        Descriptor desc = null;

        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            contents.reset();
            if (localName.equals("descriptor")) {
                if (desc == null)
                    desc = new DescriptorSupport();
                String name = atts.getValue("name");
                String value = atts.getValue("value");

                if (desc.getFieldValue(name) == null)
                    desc.setField(name, evaluate("java.lang.String", name, value));

                return true;
            }

            return true;
        }

        protected void switchWriter(AbstractXMLWriter parent) {
            super.switchWriter(parent);
            if (parent instanceof MBeanHandler)
                ((MBeanHandler) parent).desc = desc;
        }
    }

    /**
     * Builds one notification info with a single type; if several notification-type elements
     * appear, the last one read is used.
     */
    class MBeanNotificationHandler extends AbstractXMLWriter {
        private String name;
        private String notificationType;
        private String description;

        public boolean _startElement(String namespace, String localName, String qName, Attributes atts) throws SAXException {
            contents.reset();
            return true;
        }

        public void _endElement(String namespace, String localName, String qName) throws SAXException {
            if (localName.equals("description")) {
                description = contents.toString();
            } else if (localName.equals("name")) {
                name = contents.toString();
            } else if (localName.equals("notification-type")) {
                notificationType = contents.toString();
            } else if (localName.equals("notification")) {
                object = new ModelMBeanNotificationInfo(new String[]{notificationType}, name, description);
            }
            contents.reset();
        }

        protected void switchWriter(AbstractXMLWriter parent) {
            super.switchWriter(parent);

            // Appends the finished notification to the root handler's list when that handler is
            // the parent.
            if (parent instanceof MBeanHandler)
                ((MBeanHandler) parent).notifs.add(getObject());
        }
    }
}
