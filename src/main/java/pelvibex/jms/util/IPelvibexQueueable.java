/*
 * Singly linked entry carrying data, implemented by queue nodes and recyclable objects.
 */
package pelvibex.jms.util;

public interface IPelvibexQueueable 
{
    IPelvibexQueueable getNext();

    void setNext(IPelvibexQueueable node);

    Object getData();
}
