/*
 * Provides a Reader whose characters are the serialized XML of a DOM node. The ReaderPipe subclass
 * writes the node into the writer it is given, using a transformer from TransformerUtil with the
 * caller's indent and declaration flags.
 */
package com.pelvibex.xml.dom;

import com.pelvibex.util.io.ReaderPipe;
import com.pelvibex.xml.transform.TransformerUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public final class DOMUtil4 extends DOMUtil
{
    public static Reader asReader(final Node node,
                                  final boolean indent,
                                  final boolean omitXMLDecl) {
        return new ReaderPipe() {
            protected void generateData(Writer writer)
                    throws IOException {
                try {
                    TransformerUtil.createTransformer(null, indent, omitXMLDecl)
                            .transform(new DOMSource(node),
                                new StreamResult(writer));
                }
                catch(TransformerException e) {
                    // generateData may only throw IOException, so the TransformerException is
                    // carried as that exception's cause.
                    throw (IOException)(new IOException()).initCause(e);
                }
            }
        };
    }
}
