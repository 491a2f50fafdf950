/*
 * Callbacks a client connection uses to report errors, opening, closing and failure.
 */
package pelvibex.jmx.connector.impl;

public interface IClientConnectionStatusListener
{
    public void onException(Exception ex);

    public void connectionOpened();

    public void connectionClosed();

    public void connectionFailed();
}
