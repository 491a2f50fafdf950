/*
 * Wraps one ordered object as a queue node; compare hands the comparison to the wrapped object,
 * passing the other node's data, which must also be an IPelvibexOderedObject or the cast fails.
 */
package pelvibex.jms.util;

public class PelvibexOderedQueueNode implements IPelvibexOderedQueueNode
{
    private IPelvibexQueueable next;
    private IPelvibexOderedObject data;

    public PelvibexOderedQueueNode(IPelvibexOderedObject node){
        next = null;
        data = node;
    }

    public IPelvibexQueueable getNext()
    {
        return next;
    }
    public Object getData()
    {
        return data;
    }
    public void setNext(IPelvibexQueueable node)
    {
        next = node;
    }
    public int compare(IPelvibexOderedQueueNode message)
    {
        return data.compare((IPelvibexOderedObject) message.getData());
    }
}
