/*
 * Produces SAX events from method calls rather than from parsed text. A subclass queues attributes
 * with addAttribute and then calls startElement, which sends the prefix mappings declared for that
 * element and the queued attributes to the content handler; endElement closes the most recently
 * started element. Namespace declarations made before a start tag go into one context that
 * pushContext opens at most once per element, and endElement pops it. The ContentHandler methods
 * forward another source's events to the same content handler. Unless skipDocumentStartEnd is set,
 * startDocument resets the shared namespace, attribute and element state.
 */
package com.pelvibex.xml.sax;

import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.XNamespaceSupport;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * XMLReader that generates its events from a model instead of parsing text.
 * Subclasses queue attributes and call <code>startElement</code>/<code>endElement</code>;
 * namespace prefixes are declared as names need them. As a ContentHandler it passes
 * events through to its content handler.
 */
public abstract class AbstractXMLReader implements XMLReader, ContentHandler, SAXProperties, Namespaces {
    /**
     * Rule stored in featureRules for on/off features. getFeature and setFeature only check that
     * some rule exists, not which one.
     */
    public static final Object FLAG_FEATURE = "flag";

    public static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";
    public static final String NAMESPACE_PREFIXES_FEATURE = "http://xml.org/sax/features/namespace-prefixes";
    /**
     * Property whose value maps a namespace URI to its preferred prefix, given as a String, a
     * String array or a List; suggestPrefix uses the first entry.
     */
    public static final String SUGGESTED_NAMESPACE_PREFIXES = "SuggestedNamespacePrefixes";

    /**
     * Names of the features that are on.
     */
    protected Set currentFeatures = new HashSet();

    /**
     * Feature name to its rule; a feature without rule is not recognized.
     */
    protected Map featureRules = new HashMap();

    /**
     * Set while events of another source (an annotation) are passed through.
     */
    protected boolean skipDocumentStartEnd = false;

    protected ContentHandler contentHandler;
    protected LexicalHandler lexicalHandler;
    protected DeclHandler declHandler;
    protected DTDHandler dtdHandler;
    protected EntityResolver entityResolver;
    protected ErrorHandler errorHandler;

    protected Map suggestedNamespacePrefixes;

    /**
     * Prefix scopes, with one context per started element; the context is pushed before the start
     * tag and popped in endElement.
     */
    protected XNamespaceSupport nsSupport = new XNamespaceSupport();
    /**
     * True once a context has been pushed for the element not yet started, so that several
     * declarations before one start tag share that context; startElement clears it.
     */
    private boolean contextPushed = false;
    private AttributesImpl atts = new AttributesImpl();
    /**
     * Stack of {ns, local, qName} arrays for the open elements, so that endElement can report the
     * names without arguments.
     */
    private List elements = new ArrayList();

    protected AbstractXMLReader() {
        // Namespace processing is on by default; namespace-prefixes is recognized but off.
        currentFeatures.add(NAMESPACES_FEATURE);
        featureRules.put(NAMESPACES_FEATURE, FLAG_FEATURE);
        featureRules.put(NAMESPACE_PREFIXES_FEATURE, FLAG_FEATURE);
    }

    /*-------------------------------------------------[ Features and properties ]---*/

    public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        // A name is recognized only if it has a rule, while its on/off state is kept separately in
        // currentFeatures.
        if(featureRules.get(name) == null)
            throw new SAXNotRecognizedException(name);
        return currentFeatures.contains(name);
    }

    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        if(featureRules.get(name) == null)
            throw new SAXNotRecognizedException(name);
        if(value)
            currentFeatures.add(name);
        else
            currentFeatures.remove(name);
    }

    public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        if(LEXICAL_HANDLER.equals(name) || LEXICAL_HANDLER_ALT.equals(name))
            return lexicalHandler;
        if(DECL_HANDLER.equals(name) || DECL_HANDLER_ALT.equals(name))
            return declHandler;
        if(SUGGESTED_NAMESPACE_PREFIXES.equals(name))
            return suggestedNamespacePrefixes;
        throw new SAXNotRecognizedException(name);
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        // A value of the wrong type fails with ClassCastException, not SAXNotSupportedException.
        if(LEXICAL_HANDLER.equals(name) || LEXICAL_HANDLER_ALT.equals(name))
            lexicalHandler = (LexicalHandler)value;
        else if(DECL_HANDLER.equals(name) || DECL_HANDLER_ALT.equals(name))
            declHandler = (DeclHandler)value;
        else if(SUGGESTED_NAMESPACE_PREFIXES.equals(name))
            suggestedNamespacePrefixes = (Map)value;
        else
            throw new SAXNotRecognizedException(name);
    }

    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    public void setContentHandler(ContentHandler handler) {
        contentHandler = handler;
    }

    public DTDHandler getDTDHandler() {
        return dtdHandler;
    }

    public void setDTDHandler(DTDHandler handler) {
        dtdHandler = handler;
    }

    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    public void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public XNamespaceSupport getNamespaceSupport() {
        return nsSupport;
    }

    /*-------------------------------------------------[ Namespaces ]---*/

    /**
     * Declares a prefix on the next element.
     */
    public void declarePrefix(String prefix, String uri) throws SAXException {
        // Pushes the next element's context first, so the declaration belongs to the coming start
        // tag rather than to the element already open.
        pushContext();
        nsSupport.declarePrefix(prefix, uri);
    }

    /**
     * @return the prefix in scope for uri, else a prefix declared on the next element
     */
    public String declarePrefix(String uri) {
        // When findPrefix finds a prefix for uri, no new declaration is made.
        String prefix = nsSupport.findPrefix(uri);
        return prefix != null ? prefix : declareNewPrefix(uri);
    }

    private String declareNewPrefix(String uri) {
        pushContext();
        // The empty namespace is bound by declaring the default prefix as empty, so an unprefixed
        // name stays in no namespace.
        if(uri.length() == 0) {
            nsSupport.declarePrefix("", "");
            return "";
        }
        String suggested = suggestPrefix(uri);
        String prefix = suggested;
        String base = suggested != null ? suggested : "ns";
        // Tries the suggested prefix as it is, then base0, base1 and so on until getURI reports no
        // binding. For example, with no suggestion and ns0 already bound, prefix goes null, ns0,
        // ns1, and the loop stops at ns1.
        for (int i = 0; prefix == null || nsSupport.getURI(prefix) != null; i++)
            prefix = base + i;
        nsSupport.declarePrefix(prefix, uri);
        return prefix;
    }

    /**
     * @return the prefix to declare for a namespace: the first of the suggested
     *         prefixes, the usual one of a well-known namespace, or <code>null</code>
     */
    protected String suggestPrefix(String ns) {
        // A List, a String array or a single String is accepted. An empty list or array falls
        // through to the well-known namespaces.
        Object prefixes = suggestedNamespacePrefixes != null ? suggestedNamespacePrefixes.get(ns) : null;
        if(prefixes instanceof List && !((List)prefixes).isEmpty())
            return (String)((List)prefixes).get(0);
        if(prefixes instanceof String[] && ((String[])prefixes).length > 0)
            return ((String[])prefixes)[0];
        if(prefixes instanceof String)
            return (String)prefixes;
        if(XSD_URI.equals(ns))
            return "xsd";
        if(XSI_URI.equals(ns))
            return "xsi";
        if(XSL_URI.equals(ns))
            return "xsl";
        return null;
    }

    /**
     * @return the qualified name; a prefix is declared on the next element if none is in scope
     */
    public String getQName(String ns, String local) {
        // A null namespace is treated as no namespace.
        String prefix = declarePrefix(ns == null ? "" : ns);
        // For example, a namespace bound to xsd with local name element gives xsd:element, and an
        // empty prefix gives just element.
        return prefix.length() == 0 ? local : prefix + ':' + local;
    }

    public String getQName(String clarkName) {
        String[] parts = ClarkName.getParts(clarkName);
        // parts[0] is used as the namespace and parts[1] as the local name.
        return getQName(parts[0], parts[1]);
    }

    private void pushContext() {
        // Only the first call before a start tag pushes, so endElement's single pop removes every
        // declaration made for that element.
        if(!contextPushed) {
            nsSupport.pushContext();
            contextPushed = true;
        }
    }

    /*-------------------------------------------------[ Event generation ]---*/

    /**
     * Queues an attribute without namespace for the next element.
     */
    public void addAttribute(String local, String value) {
        // The local name also serves as the qualified name, and the type is always CDATA.
        atts.addAttribute("", local, local, "CDATA", value);
    }

    public void addAttribute(String ns, String local, String value) throws SAXException {
        // A null or empty namespace gives an unprefixed attribute, because a default namespace
        // does not apply to attributes.
        if(ns == null || ns.length() == 0) {
            addAttribute(local, value);
            return;
        }
        String prefix = nsSupport.getPrefix(ns);
        // The prefix is used only when getURI confirms that it maps to ns. Otherwise a new prefix
        // is declared on the next element; an attribute always gets a prefix here.
        if(prefix == null || !ns.equals(nsSupport.getURI(prefix)))
            prefix = declareNewPrefix(ns);
        atts.addAttribute(ns, local, prefix + ':' + local, "CDATA", value);
    }

    public void addClarkAttribute(String clarkName, String value) throws SAXException {
        String[] parts = ClarkName.getParts(clarkName);
        addAttribute(parts[0], parts[1], value);
    }

    public void startElement(String ns, String local) throws SAXException {
        // Normalized before getQName, so the event reports an empty string rather than null.
        if(ns == null)
            ns = "";
        startElement(ns, local, getQName(ns, local));
    }

    /**
     * Starts an element whose prefix is resolved against the declarations in scope.
     */
    public void startElement(String qName) throws SAXException {
        int index = qName.indexOf(':');
        // The prefix is the text before the first colon, and a name without a colon looks up the
        // default prefix. xsl:template gives prefix xsl and local name template; for item, index
        // is -1, so substring(0) keeps item.
        String uri = nsSupport.getURI(index < 0 ? "" : qName.substring(0, index));
        // An unbound prefix gives the empty namespace.
        startElement(uri == null ? "" : uri, qName.substring(index + 1), qName);
    }

    private void startElement(String ns, String local, String qName) throws SAXException {
        // Pushes even when nothing was declared, because endElement pops one context per element;
        // without this push, the pop would remove the parent's context.
        pushContext();
        // The prefixes that getDeclaredPrefixes returns for the new context are reported before
        // the element, as SAX requires mappings to precede their start tag.
        for (Enumeration e = nsSupport.getDeclaredPrefixes(); e.hasMoreElements(); ) {
            String prefix = (String)e.nextElement();
            String uri = nsSupport.getURI(prefix);
            contentHandler.startPrefixMapping(prefix, uri == null ? "" : uri);
        }
        contentHandler.startElement(ns, local, qName, atts);
        // The handler gets the live attribute list, which is cleared right after the call, so a
        // handler must copy any attributes it keeps.
        atts.clear();
        // The next declaration opens a new context nested inside this element.
        contextPushed = false;
        elements.add(new String[]{ns, local, qName});
    }

    public void endElement() throws SAXException {
        // With no open element, remove(-1) throws IndexOutOfBoundsException.
        String[] element = (String[])elements.remove(elements.size() - 1);
        contentHandler.endElement(element[0], element[1], element[2]);
        // End mappings follow the end tag and are read from this element's context before it is
        // popped.
        for (Enumeration e = nsSupport.getDeclaredPrefixes(); e.hasMoreElements(); )
            contentHandler.endPrefixMapping((String)e.nextElement());
        nsSupport.popContext();
    }

    public void addText(String text) throws SAXException {
        // Null or empty text sends no event.
        if(text != null && text.length() > 0)
            contentHandler.characters(text.toCharArray(), 0, text.length());
    }

    public void addCDATA(String text) throws SAXException {
        // CDATA markers are sent only when a lexical handler is present; the text is still sent as
        // characters either way.
        if(lexicalHandler != null)
            lexicalHandler.startCDATA();
        addText(text);
        if(lexicalHandler != null)
            lexicalHandler.endCDATA();
    }

    public void comment(String text) throws SAXException {
        // Without a lexical handler, the comment is dropped.
        if(lexicalHandler != null)
            lexicalHandler.comment(text.toCharArray(), 0, text.length());
    }

    public void addElement(String ns, String local, String text) throws SAXException {
        startElement(ns, local);
        addText(text);
        endElement();
    }

    public void addElement(String qName, String text) throws SAXException {
        startElement(qName);
        addText(text);
        endElement();
    }

    /*-------------------------------------------------[ ContentHandler ]---*/

    public void startDocument() throws SAXException {
        // While another source's events are forwarded, its document boundaries are dropped and the
        // current state is kept, so its content becomes part of the current document.
        if(skipDocumentStartEnd)
            return;
        // Clears prefixes, queued attributes and open elements left over from an earlier document.
        nsSupport.reset();
        contextPushed = false;
        atts.clear();
        elements.clear();
        contentHandler.startDocument();
    }

    public void endDocument() throws SAXException {
        if(!skipDocumentStartEnd)
            contentHandler.endDocument();
    }

    public void setDocumentLocator(Locator locator) {
        contentHandler.setDocumentLocator(locator);
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        contentHandler.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        contentHandler.endPrefixMapping(prefix);
    }

    /**
     * Forwarded events bypass atts, elements and nsSupport, so the source must balance them
     * itself.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        contentHandler.startElement(uri, localName, qName, attributes);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        contentHandler.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        contentHandler.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        contentHandler.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        contentHandler.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        contentHandler.skippedEntity(name);
    }
}
