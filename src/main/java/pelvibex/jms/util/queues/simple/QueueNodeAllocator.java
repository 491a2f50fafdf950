/*
 * Recycles QueueNode instances through a synchronized free list, so queues can reuse nodes instead
 * of allocating one for every push. getNode takes nodes from the head of the list and putNode
 * appends them at its tail.
 */
package pelvibex.jms.util.queues.simple;

public class QueueNodeAllocator {

    private static final int MAX_POOLED_NODES = 100;
    private int freeCount = 0;
    private QueueNode head = null;
    private QueueNode tail = null;

 public QueueNodeAllocator() {
    }

    public synchronized QueueNode getNode() {
        QueueNode qn = head;
        if (freeCount != 0) {
            if ((head = head.next) == null)
                tail = null;
            --freeCount;
        } else {
            qn = new QueueNode();
       }
        qn.next = null;
        return qn;
    }

    public synchronized void putNode(QueueNode qn) {
        
      if(qn==null) return;
        
        qn.obj = null;
        qn.next = null;

        // At most 100 nodes are kept; any surplus node is left for garbage collection.
        if (freeCount < MAX_POOLED_NODES) {
            if (tail == null)
                head = tail = qn;
            else {
                tail.next = qn;
                tail = qn;
            }
            ++freeCount;
        }
    }
}
