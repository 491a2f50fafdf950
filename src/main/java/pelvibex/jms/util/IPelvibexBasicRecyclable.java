/*
 * Queueable object that can hold a recycler and hand itself back through recycle.
 */
package pelvibex.jms.util;

public interface IPelvibexBasicRecyclable extends IPelvibexQueueable
{
    void recycle();

    void setRecycler(IPelvibexRecycler recycler);

    IPelvibexRecycler getRecycler();
}
