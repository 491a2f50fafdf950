/*
 * Rewrites a SAX event stream so that each element carries xsi:type when its schema declaration
 * has a named type, and xsi:nil="true" when the declaration is nillable and the element has no
 * content. Each startElement extends a slash-separated path of qualified names and evaluates it as
 * XPath against the schema tree to find the element declaration, and endElement trims the path
 * again. The start of a nillable element is held in pending and released by the next prefix
 * mapping, child start or character event, or by its own end, which adds the nil attribute.
 * transform places the filter between an identity copy of the source and an indenting output
 * handler.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.tree.IndexedTreePath;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.xml.NamespaceSupportReader;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.infoset.ObjectXMLReader;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.xpath.XPathUtil;
import com.pelvibex.xml.xpath.engine.XPathEngine;
import com.pelvibex.xml.xsd.infoset.XSDClarkNameConvertor;
import com.pelvibex.xml.xsd.infoset.XSDSampleValueConvertor;
import com.pelvibex.xml.xsd.infoset.XSDXMLInfoSet;
import com.pelvibex.xml.xsd.infoset.XSDXMLInfoSetNavigator;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathException;

import javax.swing.tree.TreePath;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSTypeDefinition;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class XSIAttributeFilter extends XMLFilterImpl implements Namespaces {
    public XSIAttributeFilter(XSModel schema) {
        this.schema = schema;

        // The engine walks the schema as TreePaths with Clark names, so a path of element names
        // resolves to the matching element declaration.
        engine = new XPathEngine(XSDXMLInfoSet.XML_INFO_SET, new TreePathNavigator(XSDNavigator.getInstance()), XSDClarkNameConvertor.getInstance());
    }

    private XSModel schema;
    private NamespaceSupportReader nsReader = new NamespaceSupportReader();

    private String xpath = "";

    public void startDocument() throws SAXException {
        this.nsReader.startDocument();
        super.startDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // A prefix mapping here belongs to the next element, so a held-back parent must be emitted
        // first and can no longer be nil.
        if(this.pending != null) {
            super.startElement(this.pending.uri, this.pending.localName, this.pending.qName, this.pending.atts);
            this.pending = null;
        }
        nsReader.startPrefixMapping(prefix, uri);
        super.startPrefixMapping(prefix, uri);
    }

    /**
     * The argument is a namespace URI, and null becomes the empty namespace; when no prefix is
     * bound to it yet, a new prefix from declarePrefix is announced through startPrefixMapping,
     * which also records it in nsReader.
     */
    private void declarePrefix(String prefix) throws SAXException {
        if(prefix == null)
            prefix = "";

        XNamespaceSupport nsSupport = nsReader.getNamespaceSupport();
        if(nsSupport.findPrefix(prefix) == null)
            this.startPrefixMapping(nsSupport.declarePrefix(prefix), prefix);
    }

    boolean rootElementVisited = false;

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if(this.pending != null) {
            super.startElement(this.pending.uri, this.pending.localName, this.pending.qName, this.pending.atts);

            this.pending = null;
        }
        // Before the first element is passed on, a prefix is ensured for every schema namespace
        // and for the XSI namespace, so the root carries the declarations that the xsi:type,
        // xsi:nil and type name QNames below rely on.
        if(! rootElementVisited) {
            StringList namespaces = schema.getNamespaces();
            for (int i = 0; i < namespaces.getLength(); i++) {
                String ns = namespaces.item(i);
                declarePrefix(ns);
            }
            declarePrefix("http://www.w3.org/2001/XMLSchema-instance");
            rootElementVisited = true;
        }
        nsReader.startElement(uri, localName, qName, attributes);
        // Without a qName from the parser, one is built from the URI and local name using the
        // current bindings.
        if(qName.length() == 0)
            qName = nsReader.getNamespaceSupport().getQName(uri, localName);

        this.xpath += '/' + qName;
        try {
            StandaloneContext context = SaxonUtil.createStandaloneContext(nsReader.getNamespaceSupport());
            Expression expr = XPathUtil.readXPath(xpath, context);
            IndexedTreePath schemaPath = new IndexedTreePath(schema);
            // Only the first match is used, and its last component is taken as the declaration of
            // this element.
            TreePath path = (TreePath)engine.evaluate(expr, new ManytonVisitor(schemaPath), schemaPath, context).next();
            if(path != null) {

                XSElementDeclaration elementDeclaration = (XSElementDeclaration)path.getLastPathComponent();
                if(elementDeclaration != null) {
                    XSTypeDefinition type = elementDeclaration.getTypeDefinition();
                    // Anonymous types have no name, so no xsi:type is added for them.
                    if(type.getName() != null) {
                        String typeQName = nsReader.getNamespaceSupport().getQName(type.getNamespace(), type.getName());
                        // An AttributesImpl passed in is changed in place; any other Attributes is
                        // copied first so the attribute can be appended.
                        if(! (attributes instanceof AttributesImpl))
                            attributes = new AttributesImpl(attributes);

                        ((AttributesImpl)attributes).addAttribute("http://www.w3.org/2001/XMLSchema-instance", "type",
                                                                  nsReader.getNamespaceSupport().getQName("http://www.w3.org/2001/XMLSchema-instance", "type"), "CDATA", typeQName);
                    }

                    // The copy kept in pending includes the xsi:type just added, and the start
                    // event is not forwarded now.
                    if(elementDeclaration.getNillable())
                        this.pending = new ElementData(uri, localName, qName, attributes);
                }
            }
        } catch (XPathException.Static e) {
            throw new SAXException(e);
        }
        if(pending == null) {
            super.startElement(uri, localName, qName, attributes);
        }
    }

    // start of a nillable element, held back until it is known whether the element is empty
    private ElementData pending = null;

    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text inside a held-back element, even whitespace, means it is not empty, so it starts
        // without xsi:nil.
        if(this.pending != null) {
            super.startElement(this.pending.uri, this.pending.localName, this.pending.qName, this.pending.atts);
            this.pending = null;
        }
        super.characters(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(this.pending != null) {
            // No event came between start and end, so the element is empty: xsi:nil="true" is
            // appended before the delayed start is emitted, and then the end follows.
            this.pending.atts.addAttribute("http://www.w3.org/2001/XMLSchema-instance", "nil", nsReader.getNamespaceSupport().getQName("http://www.w3.org/2001/XMLSchema-instance", "nil"), "CDATA", true+"");
            super.startElement(this.pending.uri, this.pending.localName, this.pending.qName, this.pending.atts);
            this.pending = null;
        }
        nsReader.endElement(uri, localName, qName);
        // Removes the last step, e.g. "/a/b" becomes "/a" when b ends.
        xpath = xpath.substring(0, xpath.lastIndexOf('/'));

        super.endElement(uri, localName, qName);
    }

    private XPathEngine engine;

    public void transform(Source source, Result result) throws TransformerException {
        SAXTransformerFactory transformerFactory = (SAXTransformerFactory)TransformerFactory.newInstance();
        // The output side is an identity handler that receives this filter's events and writes
        // indented XML, four spaces per level, to result.
        TransformerHandler outputHandler = transformerFactory.newTransformerHandler();

        Transformer transformer = outputHandler.getTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        this.setContentHandler(outputHandler);
        outputHandler.setResult(result);

        // A second identity transformer replays the source as SAX events into this filter, which
        // drives the whole pipeline.
        transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.transform(source, new SAXResult(this));
    }

    /**
     * Snapshot of a deferred start event; the attributes are copied so they stay usable after the
     * callback returns and can still take xsi:nil later.
     */
    private class ElementData {
        String uri, localName, qName;
        AttributesImpl atts;

        public ElementData(String uri, String localName, String qName, Attributes atts) {
            this.uri = uri;
            this.localName = localName;
            this.qName = qName;
            this.atts = new AttributesImpl(atts);
        }
    }

    public static void main(String[] args) throws Exception {
        // Reads the schema named by the first argument, generates a sample XML instance from it
        // through ObjectXMLReader, and prints that instance to standard output with the xsi
        // attributes added.
        XSModel model = XSDUtil.readXSD(args[0]);
        XSDXMLInfoSetNavigator navigator = new XSDXMLInfoSetNavigator();
        XMLInfoSetMapper infoset = XSDXMLInfoSet.XML_INFO_SET;
        XSDStringConvertor stringConvertor = XSDClarkNameConvertor.getInstance();
        XSDSampleValueConvertor sampleInfoset = new XSDSampleValueConvertor(true);
        ObjectXMLReader xmlReader = new ObjectXMLReader(infoset, navigator, stringConvertor, sampleInfoset);
        SAXSource source = new SAXSource(xmlReader, new ObjectInputSource(model));
        new XSIAttributeFilter(model).transform(source, new StreamResult(System.out));
    }
}
