/*
 * Converts a DTD into an XML Schema while acting as a SAX XMLReader: it parses the DTD with the
 * com.wutka.dtd parser, walks the object tree in preorder, and sends SAX events for the matching
 * xs:schema document to the attached handler. Each DTD node class is mapped in a DefaultDispatcher
 * to a NodeTask, and the elements a task's start opens must match the ones its end closes.
 * Throughout the code, attributes are queued with addAttribute before the startElement they belong
 * to. The target namespace is a reader property and is read when the schema element opens.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.ConcatVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.sax.AbstractXMLReader;
import com.pelvibex.xml.transform.TransformerUtil;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEnumeration;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDParser;
import com.wutka.dtd.DTDSequence;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.TreeMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class DTD2XSDXMLReader extends AbstractXMLReader
        implements Namespaces
{
    /**
     * Serves both as the reader property name and as the name of the attribute written on
     * xs:schema.
     */
    public static final String TARGET_NAMESPACE_PROPERTY = "targetNamespace";

    /**
     * While this is empty, no targetNamespace attribute and no default namespace declaration are
     * written.
     */
    protected String targetNamespace = "";

    /**
     * Runs for the DTD root. The targetNamespace attribute and the default prefix mapping are
     * queued before xs:schema opens, so they land on it and unprefixed names in later ref
     * attributes resolve to the target namespace. end closes schema before ending the document.
     */
    PreorderWalker.NodeTask dtdTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    startDocument();
                    if (targetNamespace.length() > 0) {
                        addAttribute(TARGET_NAMESPACE_PROPERTY, targetNamespace);
                        declarePrefix("", targetNamespace);
                    }
                    startElement(XSD_URI, "schema");
                    return true;
                }

                public void end(Object node, List resultList)
                        throws Exception {
                    endElement();
                    endDocument();
                }
            };

    /**
     * Chooses between two shapes. Mixed content with exactly one item becomes a string-typed
     * element: with no attributes it is a bare xs:element with type xs:string and returns false;
     * with attributes it opens complexType, simpleContent and an extension based on xs:string, so
     * the attribute declarations nest in the extension. Any other content opens element and
     * complexType, adding mixed="true" for mixed content, and the walked content fills the
     * complexType.
     */
    PreorderWalker.NodeTask elementTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    DTDElement element = (DTDElement)node;
                    addAttribute("name", element.getName());
                    if (element.getContent() instanceof DTDMixed &&
                        ((DTDMixed)element.getContent()).getItems().length == 1) {
                        // The type attribute is written only when no anonymous complexType
                        // follows, since an XSD element cannot carry both.
                        if (element.attributes.size() == 0) {
                            addAttribute("type", getQName(XSD_URI, "string"));
                        }
                        startElement(XSD_URI, "element");
                        if (element.attributes.size() > 0) {
                            startElement(XSD_URI, "complexType");
                            startElement(XSD_URI, "simpleContent");
                            addAttribute("base", getQName(XSD_URI, "string"));
                            startElement(XSD_URI, "extension");
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        startElement(XSD_URI, "element");
                        if (element.getContent() instanceof DTDMixed) {
                            addAttribute("mixed", "true");
                        }
                        startElement(XSD_URI, "complexType");
                        return true;
                    }

                }

                // Repeats start's test so it closes exactly what start opened: four elements or
                // one in the string case, two otherwise. For example, with (#PCDATA) and two
                // attributes, start opens four, each attribute opens and closes its own
                // xs:attribute, and this closes four.
                public void end(Object node, List resultList)
                        throws Exception {
                    DTDElement element = (DTDElement)node;
                    if (element.getContent() instanceof DTDMixed &&
                        ((DTDMixed)element.getContent()).getItems().length == 1) {
                        if (element.attributes.size() > 0) {
                            endElement();
                            endElement();
                            endElement();
                        }
                        endElement();
                    }
                    else {
                        endElement();
                        endElement();
                    }
                }
            };

    // cardinal   minOccurs  maxOccurs
    // '+'        1          unbounded
    // '*'        0          unbounded
    // '?'        0          1
    // otherwise  1          1
    PreorderWalker.NodeTask cardinalTask =
            new PreorderWalker.NodeTask() {
                // Not registered with the dispatcher. The sequence, choice, name and mixed tasks
                // call it directly, with a null list, to queue occurrence bounds for the element
                // they open next. The remaining cardinal queues nothing because XSD already
                // defaults both bounds to 1.
                public boolean start(Object node, List resultList)
                        throws Exception {
                    DTDCardinal cardinal = (DTDCardinal)node;
                    if (cardinal.equals(DTDCardinal.ONEMANY)) {
                        addAttribute("minOccurs", "1");
                        addAttribute("maxOccurs", "unbounded");
                    }
                    else if (cardinal.equals(DTDCardinal.ZEROMANY)) {
                        addAttribute("minOccurs", "0");
                        addAttribute("maxOccurs", "unbounded");
                    }
                    else if (cardinal.equals(DTDCardinal.OPTIONAL)) {
                        addAttribute("minOccurs", "0");
                        addAttribute("maxOccurs", "1");
                    }

                    return true;
                }

                // Left empty because start opens no element.
                public void end(Object node, List resultList)
                        throws Exception {
                }
            };

    /**
     * The cardinal is queued first so minOccurs and maxOccurs land on xs:sequence itself; the
     * walked children become its particles.
     */
    PreorderWalker.NodeTask sequenceTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    DTDSequence sequence = (DTDSequence)node;
                    cardinalTask.start(sequence.getCardinal(), null);
                    startElement(XSD_URI, "sequence");
                    return true;
                }

                public void end(Object node, List resultList)
                        throws Exception {
                    endElement();
                }
            };

    /**
     * Same pattern as the sequence task, with the bounds placed on xs:choice.
     */
    PreorderWalker.NodeTask choiceTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    DTDChoice choice = (DTDChoice)node;
                    cardinalTask.start(choice.getCardinal(), null);
                    startElement(XSD_URI, "choice");
                    return true;
                }

                public void end(Object node, List resultList)
                        throws Exception {
                    endElement();
                }
            };

    /**
     * A name in a content model becomes an element ref to the top-level declaration of that name:
     * b+ gives ref="b" minOccurs="1" maxOccurs="unbounded".
     */
    PreorderWalker.NodeTask nameTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    DTDName name = (DTDName)node;
                    cardinalTask.start(name.getCardinal(), null);
                    addAttribute("ref", name.getValue());
                    startElement(XSD_URI, "element");
                    return true;
                }

                public void end(Object node, List resultList)
                        throws Exception {
                    endElement();
                }
            };

    /**
     * Every non-enumerated type is written as xs:string. FIXED writes its default value as fixed,
     * REQUIRED gives use="required", IMPLIED gives use="optional", and any other declaration adds
     * nothing.
     */
    PreorderWalker.NodeTask attributeTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    DTDAttribute attr = (DTDAttribute)node;
                    addAttribute("name", attr.getName());
                    // Enumerations get no type attribute because they receive an inline simpleType
                    // below, and an attribute declaration cannot have both.
                    if (!(attr.getType() instanceof DTDEnumeration)) {
                        addAttribute("type", getQName(XSD_URI, "string"));
                    }
                    DTDDecl attrDecl = attr.getDecl();
                    if (attrDecl.equals(DTDDecl.FIXED)) {
                        addAttribute("fixed", attr.getDefaultValue());
                    }
                    else if (attrDecl.equals(DTDDecl.REQUIRED)) {
                        addAttribute("use", "required");
                    }
                    else if (attrDecl.equals(DTDDecl.IMPLIED)) {
                        addAttribute("use", "optional");
                    }
                    startElement(XSD_URI, "attribute");
                    // simpleType and restriction open and close here, inside start, so only
                    // xs:attribute is left for end to close. For (a|b) the restriction holds two
                    // enumeration children with values a and b.
                    if (attr.getType() instanceof DTDEnumeration) {
                        String[] enums =
                                ((DTDEnumeration)attr.getType()).getItems();
                        startElement(XSD_URI, "simpleType");
                        addAttribute("base", getQName(XSD_URI, "string"));
                        startElement(XSD_URI, "restriction");
                        for (int i = 0; i < enums.length; i++) {
                            addAttribute("value", enums[i]);
                            startElement(XSD_URI, "enumeration");
                            endElement();
                        }
                        endElement();
                        endElement();
                    }
                    return true;
                }

                public void end(Object node, List resultList)
                        throws Exception {
                    endElement();
                }
            };

    /**
     * When there is exactly one item, the element task has already produced the string-typed
     * shape, so nothing is added. Otherwise the items are wrapped in a choice that carries the
     * mixed cardinal. start and end test the same count, so the choice is always closed.
     */
    PreorderWalker.NodeTask mixedTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    if (((DTDMixed)node).getItems().length != 1) {
                        cardinalTask.start(((DTDMixed)node).getCardinal(), null);
                        startElement(XSD_URI, "choice");
                    }
                    return true;
                }

                public void end(Object node, List resultList)
                        throws Exception {
                    if (((DTDMixed)node).getItems().length != 1) {
                        endElement();
                    }
                }
            };

    /**
     * ANY content becomes a sequence holding xs:any. start returns false, and end closes both
     * elements it opened.
     */
    PreorderWalker.NodeTask anyTask =
            new PreorderWalker.NodeTask() {
                public boolean start(Object node, List resultList)
                        throws Exception {
                    startElement(XSD_URI, "sequence");
                    startElement(XSD_URI, "any");
                    return false;
                }

                public void end(Object node, List resultList)
                        throws Exception {
                    endElement();
                    endElement();
                }
            };

    /**
     * Only the target namespace is handled here; every other name goes to the superclass.
     */
    public Object getProperty(String s)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        if (TARGET_NAMESPACE_PROPERTY.equals(s)) {
            return targetNamespace;
        }
        else {
            return super.getProperty(s);
        }
    }

    /**
     * The value is cast to String, and a null value would later fail at targetNamespace.length()
     * in dtdTask.
     */
    public void setProperty(String s, Object object)
            throws SAXNotRecognizedException, SAXNotSupportedException {
        if (TARGET_NAMESPACE_PROPERTY.equals(s)) {
            targetNamespace = (String)object;
        }
        else {
            super.setProperty(s, object);
        }
    }

    /**
     * Reads only the character stream, so the InputSource must carry one; main supplies a
     * FileReader.
     */
    public void parse(InputSource inputSource)
            throws IOException, SAXException {
        parse(new DTDParser(inputSource.getCharacterStream()).parse());
    }

    /**
     * The string is opened as a URL, so it must be a full URL rather than a bare file path.
     */
    public void parse(String s)
            throws IOException, SAXException {
        parse(new DTDParser(new URL(s)).parse());
    }

    /**
     * Builds the tree view, maps each DTD node class to its task, and walks from the DTD root.
     */
    protected void parse(DTD dtd)
            throws SAXException {
        // An element's children are its content followed by its attributes. The attributes come
        // out of a TreeMap, so they are ordered by key and the output stays stable from run to
        // run.
        DTDNavigator navigator = new DTDNavigator() {
            protected Object dispatch(DTDElement element) {
                return new ConcatVisitor(
                        new ManytonVisitor(element.getContent()),
                        new CollectionVisitor(new TreeMap(
                                element.attributes).values()));
            }
        };

        DefaultDispatcher dispatcher = new DefaultDispatcher();
        // Node classes without a mapping get SKIP_NODE_TASK.
        dispatcher.setDefaultTask(PreorderWalker.SKIP_NODE_TASK);
        // Each Class is loaded by name on first use and then reused from its static field.
        dispatcher.mapObject(
                dtdClass == null ? (dtdClass = loadClass("com.wutka.dtd.DTD")):
                dtdClass, dtdTask);
        dispatcher.mapObject(
                dtdElementClass == null ? (dtdElementClass = loadClass("com.wutka.dtd.DTDElement")): 
                dtdElementClass, elementTask);
        dispatcher.mapObject(
                dtdAttributeClass == null ? (dtdAttributeClass = loadClass("com.wutka.dtd.DTDAttribute")): 
                dtdAttributeClass, attributeTask);
        dispatcher.mapObject(
                dtdSequenceClass == null ? (dtdSequenceClass = loadClass("com.wutka.dtd.DTDSequence")): 
                dtdSequenceClass, sequenceTask);
        dispatcher.mapObject(
                dtdChoiceClass == null ? (dtdChoiceClass = loadClass("com.wutka.dtd.DTDChoice")): 
                dtdChoiceClass, choiceTask);
        dispatcher.mapObject(
                dtdNameClass == null ? (dtdNameClass = loadClass("com.wutka.dtd.DTDName")): 
                dtdNameClass, nameTask);
        dispatcher.mapObject(
                dtdMixedClass == null ? (dtdMixedClass = loadClass("com.wutka.dtd.DTDMixed")): 
                dtdMixedClass, mixedTask);
        dispatcher.mapObject(
                dtdAnyClass == null ? (dtdAnyClass = loadClass("com.wutka.dtd.DTDAny")): 
                dtdAnyClass, anyTask);

        PreorderWalker walker = new PreorderWalker(dtd, navigator);
        try {
            walker.delegateTasks(dispatcher);
        }
        catch (Exception e) {
            throw new SAXException(e);
        }
    }

    /**
     * Command-line entry point. -dtd is required while -xsd and -tns are optional. With no
     * arguments it prints usage and returns, and a parse error prints the stack trace and then
     * usage.
     */
    public static void main(final String[] args)
            throws Exception {
        Options opt = new Options();
        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(true);
        OptionBuilder.withDescription("dtd file");
        opt.addOption(OptionBuilder.create("dtd"));
        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("xsd file");
        OptionBuilder.isRequired(false);
        opt.addOption(OptionBuilder.create("xsd"));
        OptionBuilder.withArgName("uri");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("target namespace");
        OptionBuilder.isRequired(false);
        opt.addOption(OptionBuilder.create("tns"));
        String usage = "dtd2xsd -dtd < file> [-xsd < file>] [-tns <uri>]";
        if (args.length == 0) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usage, opt);
            return;
        }
        String dtdURI, xsdURI, tns;
        try {
            CommandLineParser parser = new BasicParser();
            CommandLine cl = parser.parse(opt, args);
            dtdURI = cl.getOptionValue("dtd");
            xsdURI = cl.getOptionValue("xsd");
            // When -tns is absent a fixed default namespace is used, so output from this tool
            // always has a target namespace.
            tns = cl.getOptionValue("tns", "http://www.vendor.example/dtd2xsd");
        }
        catch (ParseException e) {
            e.printStackTrace();
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(usage, opt);
            return;
        }

        XMLReader reader = new DTD2XSDXMLReader();
        reader.setProperty(TARGET_NAMESPACE_PROPERTY, tns);

        Source source = new SAXSource(reader,
                                      new InputSource(new FileReader(dtdURI)));
        // Without -xsd the schema goes to standard output.
        OutputStream os = xsdURI != null ? new FileOutputStream(xsdURI): System.out;
        Result result = new StreamResult(os);

        // The output is indented and keeps its XML declaration. The transformer drives the reader
        // by passing the SAXSource's InputSource to parse.
        Transformer transformer =
                TransformerUtil.createTransformer(null, true, false);
        transformer.transform(source, result);
    }

    /**
     * These caches are filled by parse and stay null until the first parse.
     */
    static Class dtdClass;
    static Class dtdElementClass;
    static Class dtdAttributeClass;
    static Class dtdSequenceClass;
    static Class dtdChoiceClass;
    static Class dtdNameClass;
    static Class dtdMixedClass;
    static Class dtdAnyClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so parse does not have to declare
     * ClassNotFoundException.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
