package pelvibex.net.sf.saxon;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;

/**
 * This interface defines a user-supplied class that is called by the Transformer to allocate a destination
 * to documents created using the xsl:result-document extension. The interface specifies methods that
 * are called whenever an xsl:result-document element is evaluated (the resolve() method), and whenever the
 * transformation process writes to that destination and closes it (the close() method).
 *
 * <p>The OutputURIResolver is <b>stateful</b>, and must not be invoked
 * concurrently by the Transformer.</p>
 */

public interface OutputURIResolver {

    /**
    * Resolve an output URI. This method is called by the Transformer before writing each secondary
    * result document created using the xsl:result-document instruction.
     * @param href The relative URI of the secondary output document. This will be resolved
     * relative to the base output URI.
     * @param base The base output URI. This value will always be an absolute URI.
     * @return The {@link Result} object representing the destination for the
     * secondary output document. This may be
     * a result wrapping a OutputStream, Writer, or File,
     * or it may be a SAXResult, in which case Saxon will send events to a
     * Receiver registered with the SAXResult. If the method returns null,
     * the URI is dereferenced using standard URI dereferencing
     * rules. These rules assume that the implied Result is a
     * StreamResult. However, relative URIs are always resolved relative to
     * the current output URI.
    */
    Result resolve(String href, String base) throws TransformerException;

    /**
     * Signal completion of the result document. This method is called by the system when the result
     * document has been completely written.
     * @param result The result as returned by the {@link #resolve} method.
    */
    void close(Result result) throws TransformerException;

}
