/*
 * Callbacks for objects registered with an IHandleManager: onGC and close.
 */
package pelvibex.jms.db.def;

public interface IHandleConsumer {
    public int  onGC(int percentage);
    public void close();
}
