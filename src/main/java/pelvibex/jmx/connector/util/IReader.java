/*
 * Supplies incoming connector messages one per call; failures surface as IOException.
 */
package pelvibex.jmx.connector.util;

import pelvibex.jmx.connector.message.IMessage;

import java.io.IOException;

public interface IReader {

    public IMessage readMessage() throws IOException;

}
