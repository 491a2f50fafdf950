/*
 * Contract for serving one request message and returning the response message for it.
 */
package pelvibex.jmx.connector.impl;

import pelvibex.jmx.connector.message.RequestMessage;
import pelvibex.jmx.connector.message.ResponseMessage;

public interface IRequestHandler
{
    public ResponseMessage serveRequest(RequestMessage requestMessage);
}
