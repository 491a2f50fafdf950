/*
 * Byte-bounded FIFO of measurable resources that tracks the total buffer size it holds. push
 * admits a resource only while canAccomodate allows it, forcePush skips that check, and pop
 * subtracts the removed resource's size. clear resets the count, and memory-pressure callbacks
 * have no effect.
 */
package pelvibex.jms.mm.util;

import pelvibex.jms.mm.IMemoryConsumer;
import pelvibex.jms.mm.IMemoryManager;
import pelvibex.jms.util.IMeasureableResource;
import pelvibex.jms.util.queues.simple.SimpleQueue;

public class ControlledQueueWithSpeedGovernor implements IMemoryConsumer {
    private static final int MIN_ELEMENTS = 4;

    private long maxBytes;

    private long usedBytes;

    private SimpleQueue queue;

    private IMemoryManager memoryManager;

    public ControlledQueueWithSpeedGovernor(IMemoryManager memoryManager, long maxBytes) {
        this.memoryManager = memoryManager;
        this.maxBytes = maxBytes;
        this.usedBytes = 0;
        queue = new SimpleQueue();
    }

    public int getSize() {
        return queue.getSize();
    }

    public boolean push(IMeasureableResource resource) {
        boolean success = false;
        if(resource != null) {
            int size = resource.getBufferSize();
            if(canAccomodate(size)) {
                usedBytes += size;
                queue.push(resource);
                success = true;
            }
        }
        return success;
    }

    /**
     * Pushes the resource regardless of the byte limit.
     * @param res the resource to push
     * @return true if the resource was pushed, false if it was null
     */
    public boolean forcePush(IMeasureableResource res) {
        boolean success = false;
        if(res!=null) {
            // The byte count still grows here, so later push calls are refused until pops bring
            // usedBytes back under maxBytes, unless fewer than four elements remain.
            int size = res.getBufferSize();
            usedBytes += size;
            queue.push(res);
            success = true;
        }
        return success;
    }

    public Object pop() {
        IMeasureableResource resource = (IMeasureableResource) queue.pop();
        if(resource != null) {
            usedBytes -= resource.getBufferSize();
        }
        return resource;
    }

    public void gc(byte memoryConsumption) {}

    /**
     * Only the current total is checked, not the incoming size. With fewer than four elements
     * anything is accepted; otherwise a resource is accepted only while usedBytes is below
     * maxBytes. So with maxBytes 1000 and 900 used, a 500-byte resource is still taken, reaching
     * 1400.
     */
    public boolean canAccomodate(int bufferSize) {
        if(queue.getSize() <MIN_ELEMENTS) return true;
        if((usedBytes) < maxBytes) {
            return true;
        }
        return false;
    }

    public void clear() {
        usedBytes = 0;
        queue.clear();
    }

    public void close() {
        clear();
    }
}
