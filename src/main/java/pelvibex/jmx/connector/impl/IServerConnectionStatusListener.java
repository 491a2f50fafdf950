/*
 * Callbacks that tell the server side which client, by id, opened with its Subject, closed or
 * failed.
 */
package pelvibex.jmx.connector.impl;

import javax.security.auth.Subject;

public interface IServerConnectionStatusListener
{
    public void clientConnectionOpened(String clientId, Subject subject);

    public void clientConnectionClosed(String clientId);

    public void clientConnectionFailed(String clientId);
}
