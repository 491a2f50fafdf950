package pelvibex.jms.common;

/**
 *  Exception thrown when a system resource (threads, connections) cannot
 *  be obtained.
 *
 * @exclude
 */

public class ResourceExhaustedException extends PelvibexException
{
    /**
     * Every constructor passes its arguments unchanged to the matching PelvibexException
     * constructor.
     */
    public ResourceExhaustedException(Class c, String key, Object param1, Object param2) {
        super(c, key, param1, param2);
    }
    public ResourceExhaustedException(Class c, String key, Throwable e) {
        super(c, key, e);
    }
    public ResourceExhaustedException(Class c, String key, String msg, Throwable e) {
        super(c, key, msg, e);
    }
}
