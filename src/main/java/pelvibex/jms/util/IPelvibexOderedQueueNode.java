/*
 * Queueable link that compares itself with another node of the same type.
 */
package pelvibex.jms.util;

public interface IPelvibexOderedQueueNode extends IPelvibexQueueable
{
     int compare(IPelvibexOderedQueueNode aNode);
}
