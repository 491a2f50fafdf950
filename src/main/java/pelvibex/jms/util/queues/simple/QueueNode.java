/*
 * Singly linked node holding one queued object and its successor.
 */
package pelvibex.jms.util.queues.simple;

public class QueueNode {
    public Object obj;
    public QueueNode next;

    public QueueNode() {
        obj = null;
        next = null;
    }

}
