/*
 * Byte-counting FIFO of measurable resources whose allocation budget grows or shrinks with memory
 * pressure. push adds the resource's size to usedBytes and pop subtracts it. gc maps a consumption
 * level to a percentage for setAllocation, and each release may shrink the allocation toward
 * usedBytes plus slack. clear resets the budget to the minimum.
 */
package pelvibex.jms.mm.util;

import pelvibex.jms.mm.IMemoryConsumer;
import pelvibex.jms.mm.IMemoryManager;
import pelvibex.jms.util.IMeasureableResource;
import pelvibex.jms.util.queues.simple.SimpleQueue;

public class ControlledQueue implements IMemoryConsumer {
    private static final int MIN_ELEMENTS = 4;

    private int minAllocation;
    private int maxAllocation;
    private int slack;

    private int allocation;
    private int usedBytes;

    private SimpleQueue queue;

    private IMemoryManager memoryManager;

    public ControlledQueue(IMemoryManager memoryManager, int minAllocation, int slack) {
        this.memoryManager = memoryManager;
        this.minAllocation = minAllocation;
        this.slack = slack;
        this.allocation = this.minAllocation;
        this.usedBytes = 0;
        maxAllocation = Integer.MAX_VALUE;
        queue = new SimpleQueue();
    }

    public int getSize() {
        return queue.getSize();
    }

    /**
     * Scales the current allocation by a percentage; cuts stop at minAllocation and increases stop
     * at maxAllocation, so 1000 at 40 percent with a minimum of 500 becomes 500.
     */
    public void setAllocation(int percentage) {
        int newAllocation = allocation * percentage / 100;
        if(percentage <= 100) {
            if(newAllocation < minAllocation) {
                newAllocation = minAllocation;
            }
        } else {
            if(newAllocation > maxAllocation) {
                newAllocation = maxAllocation;
            }
        }
        allocation = newAllocation;
    }

    public boolean push(IMeasureableResource resource) {
        boolean success = false;
        if(resource != null) {
            int size = resource.getBufferSize();
            if(canAccommodate(size)) {
                usedBytes += size;
                queue.push(resource);
                success = true;
            }
        }
        return success;
    }

    public Object pop() {
        IMeasureableResource resource = (IMeasureableResource) queue.pop();
        release(resource);
        return resource;
    }

    /**
     * CRUNCH gives 40 percent, MEDIUM 60, and every other level, including LOW and
     * APPROACHING_CRUNCH, gives 80.
     */
    public void gc(byte memoryConsumption) {
        int percentage = 80;
        if(memoryConsumption==IMemoryManager.CRUNCH_MEMORY_CONSUMPTION) {
            percentage = 40;
        } else if(memoryConsumption==IMemoryManager.MEDIUM_MEMORY_CONSUMPTION) {
            percentage = 60;
        }
        setAllocation(percentage);
    }

    public void clear() {
        allocation = minAllocation;
        usedBytes = 0;
        queue.clear();
    }

    public void close() {
        clear();
    }

    private void release(IMeasureableResource resource) {
        if(resource != null) {
            int size = resource.getBufferSize();
            usedBytes -= size;
            // shrink the allocation when too much of it is unused
            if((allocation - usedBytes) > slack && allocation > minAllocation + slack) {
                // Example: allocation 1000, minimum 100, slack 50 and usedBytes 300 after the
                // release; 700 unused exceeds 50 and 1000 exceeds 150, so allocation becomes 350.
                allocation = usedBytes + slack;
            }
        }
    }

    private boolean canAccommodate(int bufferSize) {
        return true;
    }
}
