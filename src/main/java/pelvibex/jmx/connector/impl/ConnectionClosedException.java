/*
 * An IOException subtype that carries only a message, so it can be caught apart from other I/O
 * errors.
 */
package pelvibex.jmx.connector.impl;

import java.io.IOException;

public class ConnectionClosedException extends IOException
{
    public ConnectionClosedException(String msg)
    {
        super(msg);
    }
}
