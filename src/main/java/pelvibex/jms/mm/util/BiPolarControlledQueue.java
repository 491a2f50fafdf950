package pelvibex.jms.mm.util;

import pelvibex.jms.util.IMeasureableResource;
import pelvibex.jms.util.queues.simple.SimpleQueue;

/**
 * Two FIFO sides share one byte budget, maxBufferSize. A side holding fewer than threshold
 * elements always accepts, so bufferSize can exceed maxBufferSize. bufferSize always equals
 * primaryBytes + secondaryBytes.
 */
public class BiPolarControlledQueue implements IBiPolarControlledQueue {
	private SimpleQueue primaryQueue;
	private SimpleQueue secondaryQueue;
	private int maxBufferSize;
	private int primaryBytes;
	private int secondaryBytes;
	private int bufferSize;
	private boolean toggle = false;
	private int threshold;

    public BiPolarControlledQueue(int maxBufferSize,
			int sizeThreshold) {
		this.maxBufferSize = maxBufferSize;
		this.threshold = sizeThreshold;
		primaryBytes = 0;
		secondaryBytes = 0;
		bufferSize = 0;
		primaryQueue = new SimpleQueue();
		secondaryQueue = new SimpleQueue();
	}
	
	/**
	 * Gets the number of elements in the queue.
	 * @return queue size
	 */
	public synchronized int getSize(){
		return primaryQueue.getSize() + secondaryQueue.getSize();	
	}

   	
	/**
	 * Gets the size of the buffer in the queue.
	 * @return buffer size
	 */
	public synchronized int getBufferSize(){
		return bufferSize;
	}

	/**
	 * Pushes the object on to the queue, dropping objects from the same side
	 * until it fits or that side is down to the size threshold.
	 *
	 * @param obj The object to be pushed in to the queue
	 * @param isPrimary whether to use the primary side
	 */
	public synchronized void forcePush(IMeasureableResource obj,boolean isPrimary){
		if(obj == null) return;
    	SimpleQueue queue = (isPrimary)?primaryQueue:secondaryQueue;
		// Each failed push drops the oldest element of the same side. Once that side is down to
		// threshold elements or fewer, the object goes in without a byte check. With threshold 2
		// and 5 elements over budget, the side ends with 3.
		while (true){
			if (push(obj, isPrimary))
				break;
			pop(isPrimary);
			if (queue.getSize()<=threshold){
				int size = obj.getBufferSize();
				queue.push(obj);
				if (isPrimary)
					primaryBytes = primaryBytes + size;
				else
					secondaryBytes = secondaryBytes + size;
				bufferSize += size;
				break;
			}
		}
	}
	
    public synchronized boolean push(IMeasureableResource o,boolean isPrimary) {
		boolean success = false;
		SimpleQueue queue;
		boolean fit = false;
		if(o != null){
			int size = o.getBufferSize();
			queue = (isPrimary)?primaryQueue:secondaryQueue;
	 		// Below the element threshold, the byte limit is ignored.
	 		fit = queue.getSize()<threshold||canFit(size);
			if (fit){
				if (isPrimary){
					primaryQueue.push(o);
					primaryBytes = primaryBytes + size;
				}else{
					secondaryQueue.push(o);
					secondaryBytes = secondaryBytes + size;
				}
				success = true;
				bufferSize += size;	
			}
		}
		return success;
	}
   	/**
	 * Gets the next object from the queue, alternating between the two sides.
	 * @return the next object, or null if both sides are empty
     */
    public synchronized Object pop(){
		Object ret =null;
		// toggle flips on every call, even when the other side has to serve. fromPrimary records
		// the side actually popped, so the right byte count is reduced.
		boolean fromPrimary = toggle;
		if(toggle) {
			ret = primaryQueue.pop();
			if(ret==null){
				ret = secondaryQueue.pop();
				fromPrimary = false;
			}
		   toggle = !toggle;
		} else{
			ret = secondaryQueue.pop();
			if(ret==null){
				ret = primaryQueue.pop();
				fromPrimary = true;
			}
	    	toggle = !toggle;	
		}
		// Does nothing when both sides were empty and ret is null.
		release((IMeasureableResource)ret,fromPrimary);
		return ret;
	}
	
    public synchronized Object pop(boolean isPrimary){
    	Object ret = null;
    	if (isPrimary)
    		ret = primaryQueue.pop();
    	else
    		ret = secondaryQueue.pop();
    	release((IMeasureableResource)ret, isPrimary);
    	return ret;
    }
    
	/**
	 * Gets Object at the top of the queue
     * @return object present at the top of the Queue.
     */
    public synchronized Object top(boolean isPrimary){
    	// Leaves the object in place and does not change the byte counts.
    	return (isPrimary)? primaryQueue.top():secondaryQueue.top();
	}

    /**
	 * Clears the queue, removes all items from the queue.
     */
    public synchronized void clear(){
    	bufferSize = 0;
    	primaryBytes = 0;
    	secondaryBytes = 0;
    	primaryQueue.clear();
    	secondaryQueue.clear();
	}

    public synchronized void clear(boolean isPrimary){
    	if (isPrimary){
    		primaryQueue.clear();
    		// Subtracts only this side's bytes, so the other side's total stays in bufferSize.
    		bufferSize = bufferSize - primaryBytes;
    		primaryBytes = 0;
    	}else{
    		secondaryQueue.clear();
    		bufferSize = bufferSize - secondaryBytes;
    		secondaryBytes = 0;
	    }
	    
	}    
    /**
	 * used to clear the queue
     */
    public synchronized void close(){
    	clear();
	}

	private void release(IMeasureableResource res, boolean isPrimary){
		if(res != null){
			int size = res.getBufferSize();
			if(isPrimary){
				primaryBytes = primaryBytes - size;
			}else{
				secondaryBytes = secondaryBytes - size;
			}
			bufferSize -= size;
		}
	}
	 private boolean canFit(int bufferSize) {
		// Zero-size objects always fit, even when the budget is already exceeded.
		if(bufferSize==0) return true;
		if((this.bufferSize + bufferSize) <= maxBufferSize)
			return true;
		return false;
	}

}
