/*
 * Queue contract with plain and notifying push, a timed popWithWait, and addQueue taking an
 * IPelvibexQueue. It does not extend IPelvibexQueue itself.
 */
package pelvibex.jms.util;

import java.util.Enumeration;

public interface IPelvibexPriorityQueue
{
    void push(Object object);

    Object pop();

    void pushWithNotify(Object object);

    Object popWithWait(long timeout);

    void addQueue(IPelvibexQueue queue);

    Enumeration elements();

    int getSize();

    boolean remove(Object object);

    void clear();
}
