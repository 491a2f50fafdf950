/*
 * Serializable holder for one String set at construction; getRecursiveValue returns it, null
 * included.
 */
package pelvibex.jms.util;

import java.io.Serializable;

public class StringWrapper implements Serializable
{
    String value = null;

    public StringWrapper(String value)
    {
        this.value = value;
    }

    public String getRecursiveValue()
    {
        return value;
    }
}
