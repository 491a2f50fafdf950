/*
 * Base failure type for operations that did not complete; ThreadInterruptedException derives from
 * it, and it derives from PelvibexException. Each constructor only forwards its arguments to the
 * superclass constructor of the same signature and keeps no fields. Arguments arrive either as
 * reason and message strings or as a Class with a key, optional msg, up to five parameters and an
 * optional cause.
 */
package pelvibex.jms.common;

/**
 *  Exception thrown when any operation execution fails.
 *
 * @exclude
 */

public class UnsuccessfulOperationException extends PelvibexException
{
    public UnsuccessfulOperationException(String reason, String msg) {
        super(reason, msg);
    }
    public UnsuccessfulOperationException(String reason) {
        super(reason);
    }
    /**
     * A bare null argument matches both this and the single-String constructor, so such a call
     * does not compile without a cast.
     */
    public UnsuccessfulOperationException(Throwable e) {
        super(e);
    }
    public UnsuccessfulOperationException(String s, Throwable e) {
        super(s, e);
    }
    /**
     * A String third argument selects the (Class, String, String msg) overload, as Java chooses
     * the most specific match.
     */
    public UnsuccessfulOperationException(Class c, String key, Object param1) {
        super(c, key, param1);
    }
    public UnsuccessfulOperationException(Class c, String key, Object param1, Object param2) {
        super(c, key, param1, param2);
    }
    public UnsuccessfulOperationException(String reason, String msg, Throwable e) {
        super(reason, msg, e);
    }
    public UnsuccessfulOperationException(Class c, String key) {
        super(c, key);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg) {
        super(c, key, msg);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1) {
        super(c, key, msg, p1);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Object p2) {
        super(c, key, msg, p1, p2);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Object p2, Object p3) {
        super(c, key, msg, p1, p2, p3);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Object p2, Object p3, Object p4) {
        super(c, key, msg, p1, p2, p3, p4);
    }
    /**
     * The only overload here taking five parameters; no variant also takes a cause.
     */
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Object p2, Object p3, Object p4, Object p5) {
        super(c, key, msg, p1, p2, p3, p4, p5);
    }
    public UnsuccessfulOperationException(Class c, String key, Throwable e) {
        super(c, key, e);
    }
    public UnsuccessfulOperationException(Class c, String key, Object p1, Throwable e) {
        super(c, key, p1, e);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Throwable e) {
        super(c, key, msg, e);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Throwable e) {
        super(c, key, msg, p1, e);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Object p2, Throwable e) {
        super(c, key, msg, p1, p2, e);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Object p2, Object p3, Throwable e) {
        super(c, key, msg, p1, p2, p3, e);
    }
    public UnsuccessfulOperationException(Class c, String key, String msg, Object p1, Object p2, Object p3, Object p4, Throwable e) {
        super(c, key, msg, p1, p2, p3, p4, e);
    }
}
