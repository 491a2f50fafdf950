package pelvibex.jms.util;

/**
 * Singly linked queue node; data is fixed at construction, while next can change.
 */
public class PelvibexQueueNode implements IPelvibexQueueable
{

  // this node represents the next node in the list
  private IPelvibexQueueable next = null;

  // data stored in this node
  private Object data;

  // not default constructor
  public PelvibexQueueNode(Object data)
  {
      this.data= data;
  }

  public IPelvibexQueueable getNext()
  {
      return next;
  }

  public Object getData()
  {
      return data;
  }

  public void setNext(IPelvibexQueueable next)
  {
      this.next = next;
  }


}
