/*
 * Adapts a SAX ErrorHandler onto an ErrorListener: each of the three callbacks forwards the parse
 * exception to the delegate method of the same name.
 */
package com.pelvibex.xml.sax;

import com.pelvibex.util.ErrorListener;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SAXErrorHandler implements ErrorHandler {
    private final ErrorListener delegate;

    public SAXErrorHandler(ErrorListener delegate) {
        this.delegate = delegate;
    }

    public void error(SAXParseException ex) throws SAXException {
        try {
            delegate.error(ex);
        } catch (SAXException e) {
            // SAXException is caught first and rethrown unchanged, so only other exceptions,
            // checked or runtime, get wrapped, and the parser sees nothing but SAXException.
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public void fatalError(SAXParseException ex) throws SAXException {
        try {
            delegate.fatalError(ex);
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public void warning(SAXParseException ex) throws SAXException {
        try {
            delegate.warning(ex);
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }

    }
}
