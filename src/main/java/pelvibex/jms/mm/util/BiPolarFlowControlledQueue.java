package pelvibex.jms.mm.util;

import pelvibex.jms.util.IMeasureableResource;
import pelvibex.jms.util.queues.ControlledQueue;

/**
 * Byte limits are kept by each side's ControlledQueue. Each side is given the same
 * upperBuffSizeThreshold separately, so the limit is not shared between them.
 */
public class BiPolarFlowControlledQueue implements IBiPolarControlledQueue {
	private ControlledQueue primaryQueue;
	private long timeout;
	private ControlledQueue secondaryQueue;
	private int upperBuffSizeThreshold;
	private boolean toggle = false;
	private int sizeThreshold;
	
	
	public BiPolarFlowControlledQueue(int upperBuffSizeThreshold,
			int sizeThreshold, long timeout) {
		super();
		this.upperBuffSizeThreshold = upperBuffSizeThreshold;
		this.sizeThreshold = sizeThreshold;
		this.timeout = timeout;
		primaryQueue = new ControlledQueue();
		primaryQueue.setUpperBuffSizeThreshold(upperBuffSizeThreshold);
		secondaryQueue = new ControlledQueue();
		secondaryQueue.setUpperBuffSizeThreshold(upperBuffSizeThreshold);
	}
   
	/**
     * @returns queue size
     */
	public int getSize()
  	{
  		return primaryQueue.getSize() + secondaryQueue.getSize();
  	}
    
    /**
     * @returns buffer size
     */
  	public int getBufferSize()
  	{
  		return primaryQueue.getBufferSize() + secondaryQueue.getBufferSize();
  	}

  	/**
  	 * Forces the object to be pushed on to the queue even if upper buff size threshold is reached
  	 * @param o The object to be pushed in to the queue
  	 * @param isPrimary whether to use the primary side
  	 */
  	public void forcePush(IMeasureableResource o,boolean isPrimary)
	{
		if(o == null) return;
    	ControlledQueue queue = (isPrimary)?primaryQueue:secondaryQueue;
    	queue.forcedPush(o,o.getBufferSize());
	}
  	
	/**
	 * Pushes the object on to the queue
	 * @param obj
	 * @param isPrimary
	 * @return boolean success 
	 */
	public boolean push(IMeasureableResource obj, boolean isPrimary){
		if(obj != null){
			ControlledQueue queue = (isPrimary)?primaryQueue:secondaryQueue;
			// A side under sizeThreshold elements takes the object through forcedPush. Otherwise
			// the timed push is used with the configured timeout.
			if (queue.getSize() < sizeThreshold){
				return queue.forcedPush(obj,obj.getBufferSize());
			}else{
				return queue.push(obj, obj.getBufferSize(), timeout);
			}
		}
		return false;
	}
	
	/**
	 * Returns the first obj in queue. Removes it from queue. 
	 * @return Object on success and null on failure
	 */
    public Object pop(){
    	// Alternates sides the same way as BiPolarControlledQueue.pop, with toggle flipping
    	// whichever side served. Returns null when neither side yields an object.
    	Object ret = null;
		if(toggle) {
			ret = primaryQueue.pop();
			if(ret==null)
				ret = secondaryQueue.pop();
		   toggle = !toggle;
		} else{
			ret = secondaryQueue.pop();
			if(ret==null)
				ret = primaryQueue.pop();
	    	toggle = !toggle;
	    }
		return ret;
	}
	
	public Object pop(boolean isPrimary){
		ControlledQueue queue = (isPrimary)?primaryQueue:secondaryQueue;
		return queue.pop();
	}
	
	/**
	 * Gets Object at the top of the queue
	 * @return Object on success and null on failure
	 */
	public Object top(boolean isPrimary){
		ControlledQueue queue = (isPrimary)?primaryQueue:secondaryQueue;
		return queue.top();
	}
	
	/**
	 * clears the queue
	 */
	public void clear(){
		primaryQueue.clear();
		secondaryQueue.clear();
	}
	
	public void clear(boolean isPrimary){
		ControlledQueue queue = (isPrimary)?primaryQueue:secondaryQueue;
		queue.clear();
	}
	
	/**
	 * removes all references to objects and closes the queue
	 */
	public void close(){
		primaryQueue.close();
		secondaryQueue.close();
	}

}
