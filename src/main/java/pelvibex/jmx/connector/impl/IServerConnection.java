/*
 * Server-side connection contract that takes a request handler, status listeners and an
 * environment table, and offers start, stop and closing one client by its id.
 */
package pelvibex.jmx.connector.impl;

import java.io.IOException;
import java.util.Hashtable;

public interface IServerConnection
{
    public void setRequestHandler(IRequestHandler requestHandler);

    public void registerConnectionStatusListener(IServerConnectionStatusListener listener);

    public void create(Hashtable env) throws IOException;

    public void start() throws IOException;

    public void stop() throws IOException;

    public void closeClient(String clientId) throws IOException;
}
