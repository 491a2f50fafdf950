/*
 * Consumer-side transactional buffer. Messages wait in an unconsumed queue, and when keepUnacked
 * is set each popped message moves to an unacked queue. It stays there until commit deletes it or
 * rollback puts it back in front of the unconsumed messages. Additions and deletions are reported
 * to the IBufferManager with each message's buffer size. Without keepUnacked, a message counts as
 * deleted as soon as it is popped. After commitAndClose, push, pushWithNotify, pop and rollback do
 * nothing, and pop returns null.
 */
package pelvibex.jms.util.queues.trans;

import pelvibex.jms.util.PelvibexRecoverable;
import pelvibex.jms.util.IBufferManager;

import java.util.Enumeration;

public class PelvibexConsumerTransactedQueue {

    private RecoverableQImpl unconsumed = new RecoverableQImpl();
    private RecoverableQImpl unacked = new RecoverableQImpl();
    private boolean keepUnacked;
    private IBufferManager bufferManager;
    private volatile boolean closed;
    private volatile boolean active;

    public PelvibexConsumerTransactedQueue(boolean ackMode, IBufferManager bufferManager) {
        this.keepUnacked = ackMode;
        this.bufferManager = bufferManager;
        closed = false;
        active = true;
    }

     public long getUnackedMessageCount() {
        return unacked.getSize();
    }

    public int getSize() {
        return unconsumed.getSize();
    }

    public void commit() {
        //Message is successfully consumed here. decrement from usedMemory.
        int size = unacked.deleteAllNodes();
        bufferManager.onDeletion(size);
    }

    public void commitAndClose() {
        //Message is successfully consumed here. decrement from usedMemory.
        int size = unacked.deleteAllNodes();
        bufferManager.onDeletion(size);
        int consumed_size = unconsumed.deleteAllNodes();
        bufferManager.onDeletion(consumed_size);
       closed = true;
        active = false;
    }

    public void removeUnconsumedMessages() {
        int size = unconsumed.deleteAllNodes();
        bufferManager.onDeletion(size);
    }

    public void rollback() {
        if (closed)
            return;
        // Moves every unacked message, recovered, ahead of the unconsumed ones; no buffer change
        // is reported because the messages are still held.
        unconsumed.recoverFrom(unacked);
    }

    public void push(PelvibexRecoverable recov) {
        if (closed)
            return;
        if (recov == null) {
            return;
        }
        unconsumed.push(recov);
        bufferManager.onAddition(recov.getBufferSize());     //TODO -  Need to figure out atomicity
    }

    public PelvibexRecoverable pop() {
        if (closed)
            return null;
        // With keepUnacked false there is nothing to roll back, so a popped message's space is
        // released at once.
        PelvibexRecoverable frv = (PelvibexRecoverable) unconsumed.pop();
        if (frv != null) {
            if (keepUnacked){
                unacked.push(frv);
            } else   {                     //TODO - Need to figure out atomicity
                bufferManager.onDeletion(frv.getBufferSize());
            }
        }
        if (frv != null) {
            frv.checkRecover();
        }
        return frv;
    }

    public void pushWithNotify(PelvibexRecoverable recov) {
        if (closed)
            return;
        if (recov == null) {
            return;
        }
        unconsumed.pushWithNotify(recov);
        bufferManager.onAddition(recov.getBufferSize());
    }

    public PelvibexRecoverable popWithWait(long timeout) {
        // Delegates the waiting to the unconsumed queue, then follows the same acknowledgement
        // path as pop.
        PelvibexRecoverable frv = (PelvibexRecoverable) unconsumed.popWithWait(timeout);
        if (frv != null) {
            if (keepUnacked){
                unacked.push(frv);
            }
            else{
                bufferManager.onDeletion(frv.getBufferSize());
            }
        }
        if (frv != null) {
            frv.checkRecover();
        }
        return frv;
    }

    public Enumeration elements() {
        return unconsumed.elements();
    }


    public synchronized void stop() {
        if (closed)
            return;
        unconsumed.stop();
        unacked.stop();
        active = false;
    }

    public synchronized void start() {
        if (closed)
            return;
        active = true;
    }

}
