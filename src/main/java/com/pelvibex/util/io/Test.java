/*
 * Describes a test with request and response sides, each with a content type and validator, that
 * writes samples and runs over byte or character streams.
 */
package com.pelvibex.util.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface Test
{
    String getContentType(boolean request);

    MessageValidator getValidator(boolean request);

    void generateSample(OutputStream os) throws Exception;

    void execute(InputStream is, OutputStream os) throws Exception;

    void generateSample(Writer writer) throws Exception;

    void execute(Reader reader, Writer writer) throws Exception;
}
