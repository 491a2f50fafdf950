/*
 * Base for pooled objects that link into queues as their own node, since getData returns the
 * object itself. recycle resets the object through the subclass's resetFactoryObject, clears next,
 * and hands the object to its recycler. With no recycler set, recycle does nothing.
 */
package pelvibex.jms.util;

public abstract class PelvibexRecyclerImpl implements  IPelvibexBasicRecyclable
{

    private IPelvibexQueueable            next;
    private IPelvibexRecycler             recycler;

    public IPelvibexRecycler getRecycler()
    {
        return recycler;
    }

    public IPelvibexQueueable getNext()
    {
        return next;
    }

    public Object getData()
    {
        return this;
    }

    public void setRecycler(IPelvibexRecycler recycler)
    {
        this.recycler = recycler;
    }

    public void setNext(IPelvibexQueueable next)
    {
        this.next = next;
    }


    //default implementation

    public void recycle()
    {
        if (recycler != null) {
            resetFactoryObject();
            // The link is cleared so a recycled object does not keep its old queue chain
            // reachable.
            next = null;
            recycler.recycle(this);
        }
    }

    public abstract void resetFactoryObject();

  }
