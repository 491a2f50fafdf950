/*
 * An UnsuccessfulOperationException subtype whose every constructor passes its arguments unchanged
 * to the superclass constructor with the same parameter list, so message lookup, formatting and
 * cause chaining all happen there. The overloads cover plain strings, a class plus message key
 * with an optional detail and up to five parameters, and most of those shapes again with a
 * trailing Throwable cause.
 */
package pelvibex.jms.common;

public class ConnectionFailedException extends UnsuccessfulOperationException
{
    /**
     * Two strings mean detail and then message; a single string goes to the message-only
     * constructor below.
     */
    public ConnectionFailedException(String detail, String message)
    {
        super(detail, message);
    }

    public ConnectionFailedException(String message)
    {
        super(message);
    }

    public ConnectionFailedException(Throwable t)
    {
        super(t);
    }

    public ConnectionFailedException(String message, Throwable t)
    {
        super(message, t);
    }

    /**
     * Overload choice follows the static argument types: (cls, "KEY", someString) binds to the
     * detail form below rather than this param1 form, because String is more specific than Object,
     * and a bare null third argument does not compile, being ambiguous between the Object, String
     * and Throwable forms, so it needs a cast.
     */
    public ConnectionFailedException(Class cls, String message, Object param1)
    {
        super(cls, message, param1);
    }

    public ConnectionFailedException(Class cls, String message, Object param1, Object param2)
    {
        super(cls, message, param1, param2);
    }

    public ConnectionFailedException(String detail, String message, Throwable t)
    {
        super(detail, message, t);
    }

    public ConnectionFailedException(Class cls, String message)
    {
        super(cls, message);
    }

    public ConnectionFailedException(Class cls, String message, String detail)
    {
        super(cls, message, detail);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1)
    {
        super(cls, message, detail, param1);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Object param2)
    {
        super(cls, message, detail, param1, param2);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Object param2, Object param3)
    {
        super(cls, message, detail, param1, param2, param3);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Object param2, Object param3, Object param4)
    {
        super(cls, message, detail, param1, param2, param3, param4);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Object param2, Object param3, Object param4, Object param5)
    {
        super(cls, message, detail, param1, param2, param3, param4, param5);
    }

    public ConnectionFailedException(Class cls, String message, Throwable t)
    {
        super(cls, message, t);
    }

    /**
     * Likewise, a String third argument followed by a Throwable selects the detail-and-cause form
     * instead of this one.
     */
    public ConnectionFailedException(Class cls, String message, Object param1, Throwable t)
    {
        super(cls, message, param1, t);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Throwable t)
    {
        super(cls, message, detail, t);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Throwable t)
    {
        super(cls, message, detail, param1, t);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Object param2, Throwable t)
    {
        super(cls, message, detail, param1, param2, t);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Object param2, Object param3, Throwable t)
    {
        super(cls, message, detail, param1, param2, param3, t);
    }

    public ConnectionFailedException(Class cls, String message, String detail, Object param1, Object param2, Object param3, Object param4, Throwable t)
    {
        super(cls, message, detail, param1, param2, param3, param4, t);
    }
}
