/*
 * Marks an interrupted thread as a failed operation: it extends UnsuccessfulOperationException, so
 * a catch of that type or of PelvibexException also takes it. Every constructor only forwards its
 * arguments to the parent constructor with the same signature and adds no fields. Callers give
 * either reason and message strings, or a Class and key with an optional msg, up to four
 * parameters and an optional cause.
 */
package pelvibex.jms.common;

/**
 * Thrown when a thread is interrupted
 *
 */
public class ThreadInterruptedException extends UnsuccessfulOperationException
{
    public ThreadInterruptedException(String reason, String msg) {
        super(reason, msg);
    }
    public ThreadInterruptedException(String reason) {
        super(reason);
    }
    public ThreadInterruptedException(Throwable e) {
        super(e);
    }
    public ThreadInterruptedException(String s, Throwable e) {
        super(s, e);
    }
    /**
     * A bare null as the third argument matches this form, the String msg form and the Throwable
     * form alike, and none is more specific, so such a call does not compile without a cast.
     */
    public ThreadInterruptedException(Class c, String key, Object param1) {
        super(c, key, param1);
    }
    public ThreadInterruptedException(Class c, String key, Object param1, Object param2) {
        super(c, key, param1, param2);
    }
    public ThreadInterruptedException(String reason, String msg, Throwable e) {
        super(reason, msg, e);
    }
    public ThreadInterruptedException(Class c, String key) {
        super(c, key);
    }
    public ThreadInterruptedException(Class c, String key, String msg) {
        super(c, key, msg);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1) {
        super(c, key, msg, p1);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1, Object p2) {
        super(c, key, msg, p1, p2);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1, Object p2, Object p3) {
        super(c, key, msg, p1, p2, p3);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1, Object p2, Object p3, Object p4) {
        super(c, key, msg, p1, p2, p3, p4);
    }
    public ThreadInterruptedException(Class c, String key, Throwable e) {
        super(c, key, e);
    }
    /**
     * If p1 is a String, Java picks the (Class, String, String msg, Throwable) overload instead,
     * so the text becomes msg.
     */
    public ThreadInterruptedException(Class c, String key, Object p1, Throwable e) {
        super(c, key, p1, e);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Throwable e) {
        super(c, key, msg, e);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1, Throwable e) {
        super(c, key, msg, p1, e);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1, Object p2, Throwable e) {
        super(c, key, msg, p1, p2, e);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1, Object p2, Object p3, Throwable e) {
        super(c, key, msg, p1, p2, p3, e);
    }
    public ThreadInterruptedException(Class c, String key, String msg, Object p1, Object p2, Object p3, Object p4, Throwable e) {
        super(c, key, msg, p1, p2, p3, p4, e);
    }
}
