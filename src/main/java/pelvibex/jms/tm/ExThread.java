/*
 * Thread subclass holding one per-thread value; static getTls and setTls act on the current
 * thread, returning null or doing nothing when it is not an ExThread.
 */
package pelvibex.jms.tm;

public class ExThread extends Thread {
    /**
     * Only this constructor marks the thread daemon; the runnable-and-name one keeps the creating
     * thread's setting.
     */
    public ExThread() {
	super();
	setDaemon(true);
    }

    public ExThread(Runnable runnable, String name) {
	super(runnable, name);
    }

    private Object tlsValue;

    public static Object getTls() {
	try {
	    return ((ExThread) Thread.currentThread()).tlsValue;
	} catch (final Throwable ex) {
	    return null;
	}
    }

    public static void setTls(Object value) {
	try {
	    ((ExThread) Thread.currentThread()).tlsValue = value;
	} catch (final Throwable ex) {

	}
    }
}
