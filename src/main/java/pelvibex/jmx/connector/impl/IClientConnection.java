/*
 * Contract of a client connection. It connects with an environment table, then exchanges request
 * and response messages, optionally with a time out, and reports its status to a registered
 * listener. Connect, close and both request methods may throw IOException.
 */
package pelvibex.jmx.connector.impl;

import pelvibex.jmx.connector.message.RequestMessage;
import pelvibex.jmx.connector.message.ResponseMessage;

import java.io.IOException;
import java.util.Hashtable;

public interface IClientConnection
{
    public void connect(Hashtable environment) throws IOException;

    public void close() throws IOException;

    public String getConnectionId();

    public void registerConnectionStatusListener(IClientConnectionStatusListener statusListener);

    public ResponseMessage request(RequestMessage request) throws IOException;

    public ResponseMessage request(RequestMessage request, long timeout) throws IOException;
}
