/*
 * Writable queue built on IPelvibexQueueReader. It adds pushes, timed waits that can also take an
 * ICallState, and removal by object.
 */
package pelvibex.jms.util;

public interface IPelvibexQueue extends IPelvibexQueueReader
{
    void push(Object object);

    void pushWithNotify(Object object);

    Object popWithWait(long timeout);

    Object popWithWait(long timeout, ICallState callState);

    void addQueue(IPelvibexQueue queue);

    boolean remove(Object object);

    void clear();
}
