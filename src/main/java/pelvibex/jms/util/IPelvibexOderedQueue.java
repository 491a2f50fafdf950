/*
 * Queue whose entries are IPelvibexOderedQueueNode instances. Entries are added by insert or
 * pushWithNotify and taken by pop or by popWithWait with a timeout.
 */
package pelvibex.jms.util;

import java.util.Enumeration;

public interface IPelvibexOderedQueue
{
    void insert(IPelvibexOderedQueueNode node);

    Object pop();

    void pushWithNotify(IPelvibexOderedQueueNode node);

    Object popWithWait(long timeout);

    Enumeration elements();

    int getSize();

    // takes only nodes
    boolean remove(IPelvibexOderedQueueNode node);

    void clear();
}
