/*
 * IOException subtype built from a message alone, so callers can catch it by type.
 */
package pelvibex.jmx.connector.impl;

import java.io.IOException;

public class TimeoutException extends IOException
{
    public TimeoutException(String msg)
    {
        super(msg);
    }
}
