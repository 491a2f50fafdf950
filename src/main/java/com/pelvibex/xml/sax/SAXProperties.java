/*
 * Holds standard SAX property identifier URIs; the two _ALT constants give alternative identifiers
 * for the lexical and declaration handler properties.
 */
package com.pelvibex.xml.sax;

public interface SAXProperties {
    /**
     * Interface fields are implicitly public static final.
     */
    public String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";
    public String DECL_HANDLER = "http://xml.org/sax/properties/declaration-handler";
    public String XML_VERSION = "http://xml.org/sax/properties/document-xml-version";
    public String XML_STRING = "http://xml.org/sax/properties/xml-string";
    public String DOM_NODE = "http://xml.org/sax/properties/dom-node";

    public String LEXICAL_HANDLER_ALT = "http://xml.org/sax/handlers/LexicalHandler";
    public String DECL_HANDLER_ALT = "http://xml.org/sax/handlers/DeclHandler";
}
