/*
 * Adapts DOM error reports to the inherited warning, error and fatal-error callbacks. Each
 * DOMError is formatted into a one-line message, which is wrapped in an Exception and routed by
 * severity. The return value tells the DOM processor whether to continue: true unless the callback
 * throws.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.util.DefaultErrorListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.DOMLocator;
import org.w3c.dom.Node;

public class DOMErrorListener extends DefaultErrorListener implements DOMErrorHandler {
    /**
     * @return Returns true to continue error handling.
     */
    public boolean handleError(DOMError domError) {
        // The message is built before dispatch, so every callback receives the same formatted
        // text.
        Exception exception = new Exception(toString(domError));
        try {
            switch (domError.getSeverity()) {
                case DOMError.SEVERITY_WARNING:
                    warning(exception);
                    return true;
                case DOMError.SEVERITY_ERROR:
                    error(exception);
                    return true;
                case DOMError.SEVERITY_FATAL_ERROR:
                    fatalError(exception);
                    return true;

            }
        } catch (Exception e) {
            return false;
        }

        // Reached only for a severity outside the three DOM constants, which is ignored and allows
        // processing to continue.
        return true;

    }

    /**
     * Formats the error with its severity, location and message.
     */
    private String toString(DOMError domError) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final PrintStream printStream = new PrintStream(outputStream);
        short severity = domError.getSeverity();
        printStream.print("[");
        // Any severity other than warning or error is labelled FatalError.
        if (severity == DOMError.SEVERITY_WARNING)
            printStream.print("Warning");
        else if (severity == DOMError.SEVERITY_ERROR)
            printStream.print("Error");
        else
            printStream.print("FatalError");
        printStream.print("] ");
        DOMLocator location = domError.getLocation();
        if (location != null) {
            printStream.print(location.getLineNumber());
            printStream.print(":");
            printStream.print(location.getColumnNumber());
            printStream.print(":");
            printStream.print(location.getByteOffset());
            printStream.print(",");
            printStream.print(location.getUtf16Offset());
            Node relatedNode = location.getRelatedNode();
            if (relatedNode != null) {
                printStream.print("[");
                printStream.print(relatedNode.getNodeName());
                printStream.print("]");
            }
            String systemId = location.getUri();
            if (systemId != null) {
                // Keeps only the last path segment of the URI, so ".../s/a.xsd" becomes "a.xsd".
                int index = systemId.lastIndexOf('/');
                if (index != -1)
                    systemId = systemId.substring(index + 1);
                printStream.print(": ");
                printStream.print(systemId);
            }

        }
        printStream.print(":");
        printStream.print(domError.getMessage());
        // The trailing line separator becomes part of the exception message.
        printStream.println();
        printStream.flush();
        // Bytes are decoded with the platform default charset, the same one PrintStream used to
        // encode them.
        return outputStream.toString();
    }
}
