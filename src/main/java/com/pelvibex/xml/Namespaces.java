/*
 * Namespace URIs for XML Schema, schema instances and XSLT, shared by implementing classes.
 */
package com.pelvibex.xml;

/**
 * Well-known namespace uris.
 */
public interface Namespaces {
    public String XSD_URI = "http://www.w3.org/2001/XMLSchema";
    public String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";
    public String XSL_URI = "http://www.w3.org/1999/XSL/Transform";
}
