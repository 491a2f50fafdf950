/*
 * Pools recyclable objects: it fills a queue with preallocated instances from an allocator, hands
 * objects out from that queue, and falls back to the allocator when the queue is empty. Each
 * object it creates is given this factory as its recycler. recycle returns an object to the queue
 * only while recycling is on and the queue holds fewer than maxSize items.
 */
package pelvibex.jms.util;

import pelvibex.jms.common.PelvibexException;

public class PelvibexObjectFactory implements IPelvibexRecycler {

  /**
   * Global switch read on every call; when false, nothing is preallocated, getObject always
   * allocates and recycle always refuses.
   */
  public static boolean ENABLE_RECYCLING = true;

  private IPelvibexAllocator allocator ;

  private int maxSize=10;

  private PelvibexQueueImpl queue ;

  public PelvibexObjectFactory(IPelvibexAllocator allocator,int noOfObjects,int maxObjects){
    this.allocator = allocator;
    maxSize=maxObjects;
    queue= new PelvibexQueueImpl();

    if(ENABLE_RECYCLING)
      preallocate(noOfObjects);
    else
      System.out.println("Job Recycling is disabled.");
  }

  public Object getObject() throws PelvibexException {
    IPelvibexBasicRecyclable recyclable=null;
    if(ENABLE_RECYCLING)
      recyclable = (IPelvibexBasicRecyclable)queue.pop();
    if(recyclable==null){
      recyclable = (IPelvibexBasicRecyclable)allocator.getObject();
      recyclable.setRecycler(this);
    }
    return recyclable;
  }

  public boolean recycle(IPelvibexBasicRecyclable resource) {
    if(ENABLE_RECYCLING && queue.getSize()<maxSize){
      queue.push(resource);
      return true;
    }
    return false;
  }

  /**
   * Pushes noOfObjects items without regard to maxSize: with noOfObjects 20 and maxObjects 10, the
   * queue starts at 20 and recycle refuses until it drops below 10.
   */
  private void preallocate(int noOfObjects) {
	  IPelvibexBasicRecyclable recyclable=null;
    for(int cnt=0;cnt<noOfObjects;cnt++){
      recyclable = (IPelvibexBasicRecyclable)allocator.getObject();
      recyclable.setRecycler(this);
      queue.push(recyclable);
    }
  }
}
