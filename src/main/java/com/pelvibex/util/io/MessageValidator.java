package com.pelvibex.util.io;

import java.io.Reader;

/**
 * Validates messages read from a reader.
 */
public interface MessageValidator {

    /**
     * Called when a complete message is ready. The contents of the message should be validated
     * and an exception thrown in case of error.
     * @param reader the reader from which the message is read.
     * @throws Exception if the message is invalid
     */
    public void validate(Reader reader) throws Exception;


}
