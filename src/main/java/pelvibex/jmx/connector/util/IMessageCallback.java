/*
 * Receives messages and errors that a reader pushes outside request/response matching.
 */
package pelvibex.jmx.connector.util;

import pelvibex.jmx.connector.message.IMessage;

public interface IMessageCallback{

    public void onException(Exception ex);

    public void onMessage(IMessage message);

}
