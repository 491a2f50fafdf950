package pelvibex.jms.util.queues;

import pelvibex.jms.util.IPelvibexQueueReader;
import pelvibex.jms.util.queues.simple.SimpleQueue;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A bounded queue; producers block while the length or buffer size threshold is reached.
 */
public class ControlledQueue implements IPelvibexQueueReader
{
        /**
         * Singly linked node; m_dataSize is the caller-given size summed into m_bufferSize.
         */
        class PelvibexQueueNode
        {
		PelvibexQueueNode m_next;
		Object m_data;
		int m_dataSize;
        }

        /**
         * Both thresholds default to Integer.MAX_VALUE, so the queue is unbounded until a setter
         * lowers them.
         */
        protected int m_upperBuffSizeThreshold = Integer.MAX_VALUE; /** Upper Buffer Threshold */

        protected int m_upperQLengthThreshold = Integer.MAX_VALUE;

        protected int m_bufferSize;

        protected int m_length = 0;

        protected PelvibexQueueNode m_head = null;
        protected PelvibexQueueNode m_tail = null;

        /**
         * Producers wait on spaceLock and consumers on dataLock, so blocked threads do not hold
         * the queue monitor and push and pop stay available.
         */
        private Object dataLock = null, spaceLock = null;

        /**
         * Changed only under the matching lock; they let notifications be skipped when nobody
         * waits.
         */
        private int readersWaiting = 0, writersWaiting = 0;
        private boolean closed = false;

	/**
	 * create a Controlled queue
	 */

	public ControlledQueue()
	{
	    dataLock = new Object();
	    spaceLock = new Object();
	}

	/**
	 *
	 * @return upper buffer size threshold
	 */

	public  int getUpperBuffSizeThreshold()
	{
		return m_upperBuffSizeThreshold;
	}

    /**
	 *
	 * @return number of elements in the queue
	 */

	public  int getSize()
	{
                return m_length;
	}

	/**
	 *
	 * @return isClosed
	 */

	public  boolean isClosed()
	{
		return closed;
	}

	/**
	 *
	 * @return used buffer  size
	 */

	public  int getBufferSize()
	{
		return m_bufferSize;
	}

    /**
	 * sets the upper buffer size threshold
	 * @param size : upperBuffSizeThreshold
	 */

	public  void setUpperBuffSizeThreshold(int size)
	{
    	m_upperBuffSizeThreshold = size;
	}

	public void setUpperQLengthThreshold(int size)
	{
		m_upperQLengthThreshold = size;
	}

	/**
	 *
	 * @param data
	 * @param dataSize
	 * @param timeout
	 * @return if added to queue, true: otherwise, false
	 */

	public boolean push(Object data, int dataSize, long timeout)
    {
		if(!isFull() && push(data, dataSize))
    		return true;

    	long loc_start_time = -1; // set uninitialized
    	if(timeout > 0)
			loc_start_time = System.currentTimeMillis();

    	while(!closed)
    	{
    		synchronized(spaceLock)
    		{
    			if(isFull())
    			{
    				try
    				{
    					// A timeout of 0 waits until notified. Interruption is swallowed and the
    					// loop tries again.
    					writersWaiting++;
    					// wait for space to be available
						spaceLock.wait(timeout);
    				}
	 				catch (Exception ex) { }
					finally { writersWaiting--; }
    			}
    		}

    		if(push(data, dataSize))
    			return true;

    		// update timeout
    		if(timeout > 0)
    		{
				long curr_time = System.currentTimeMillis();
				// Remaining time shrinks by what has elapsed: a 500 ms timeout after 200 ms of
				// waiting leaves 300.
				timeout -= curr_time - loc_start_time; // in case some other thread
					// stole the freed space
				loc_start_time = curr_time;
				if(timeout <= 0)
    				return false;
    		}
    	}

    	return false;
    }

	/**
	 *
	 * @param data
	 * @param dataSize
	 * @return if added to queue, true: otherwise, false
	 */

	public synchronized boolean push(Object data, int dataSize)
	{
    	if(isFull())
    	    return false;
  		 enqueue(data, dataSize);
    	return true;

	}

	/**
	 *
	 * @param data
	 * @param dataSize
	 * @return enqueued
	 */

    public synchronized boolean forcedPush(Object data, int dataSize)
	{
    	// Bypasses both thresholds, so length and buffer size may exceed them; still refused once
    	// closed.
    	return enqueue(data, dataSize);
	}

    /**
	 *
	 * @param timeout
	 * @return data available, true: otherwise, false
	 */

    public boolean waitForData(long timeout)
    {
    	if(closed)
    		return false;
    	if(m_length > 0)
    		return true;

    	for(;;)
    	{
	    	synchronized(dataLock)
	    	{
	    		if(m_length <= 0)
	    		{
						try
						{
							readersWaiting++;
							dataLock.wait(timeout);
						}
						catch (Exception ex) { }
						finally { readersWaiting--; }
	    		}
	    	}

	    	if(closed)
	    		return false;
	    	if(m_length > 0)
	    		return true;
	    	// with a positive timeout only a single wait is done
	    	if(timeout > 0)
	    		return false;
    	}
    }

    /**
	 *
     * @param timeout
	 * @return Object
	 */

    public Object pop(long timeout) throws Exception
    {
		Object ret_obj = pop();
		if(ret_obj != null)
			return ret_obj;

		long loc_start_time = -1; // set uninitialized
		if(timeout > 0)
			loc_start_time = System.currentTimeMillis();
		for(;;)
		{
			synchronized(dataLock)
			{
				if(m_length <= 0)
				{
					try
					{
				readersWaiting++;
   					// wait for data to be available
   						dataLock.wait(timeout);
					}
					catch (Exception ex) { }
					finally { readersWaiting--; }
				}
			}

			// Another consumer may take the item between wake-up and this pop, hence the loop.
			if((ret_obj = pop()) != null)
				return ret_obj;
			if(closed)
				return null;

			// update timeout
			if(timeout > 0)
			{
				long curr_time = System.currentTimeMillis();
				timeout -= curr_time - loc_start_time; // in case some other thread
					// stole the data
				loc_start_time = curr_time;
				if(timeout <= 0)
					return null;
			}
		}
    }

    /**
	 *
	 * @return object
	 */

    public synchronized Object pop()
	{
        Object obj = dequeue();
        return obj;
	}

    /**
	 *
	 * @param maxSize
	 * @return Object Queue
	 */

    public synchronized SimpleQueue popN(int maxSize)
    {
    	return dequeueBatch(maxSize);
    }

    /**
	 *
	 * @return top object
	 */

    public synchronized Object top()
	{
		if(m_length == 0)
			return null;
        return m_head.m_data;
	}

    /**
	 * clears the buffer
	 */

    public synchronized void clear()
    {
		while(dequeue() != null); // clean buffer
	}

    /**
	 * Close the buffer
	 */

    public synchronized void close()
	{
    	// Set before notifying so that woken threads see the closed state and return.
    	closed = true;

		// notify all threads blocked on push
    	synchronized(spaceLock)
    	{
    		if(writersWaiting > 0)
    		{
				if(writersWaiting == 1)
    				spaceLock.notify();
				else
					spaceLock.notifyAll();
    		}
    	}

    	// notify all threads blocked on data
    	synchronized (dataLock)
    	{
    		if (readersWaiting > 0)
    		{
		    if(readersWaiting == 1)
    				dataLock.notify();
			else
			    dataLock.notifyAll();
    		}
    	}
	}

	/**
	 *
	 * @return Enumeration
	 */

	public synchronized Enumeration elements()
    {
		// The enumerator walks live nodes without the lock. A node dequeued meanwhile has m_next
		// cleared, which ends the walk there, and the length is only a snapshot.
		return new ControlledQueueEnumerator(m_head, m_length);
	}

    /*
	 * Helper Routines
	 */

        private boolean isFull()
        {
		// Full when either limit is reached, so a length threshold of N admits N items.
		return (m_length >= m_upperQLengthThreshold || m_bufferSize >= m_upperBuffSizeThreshold);
	}

	/**
	 * This method enqueues an msg into the queue. It does not check
	 * for the pre-conditions. It returns true or false based on whether
	 * msg can be enqueued
	 */

    private boolean enqueue(Object data, int dataSize)
	{
		if(closed)
			return false;

		PelvibexQueueNode qn = new PelvibexQueueNode();
		qn.m_data = data; qn.m_dataSize = dataSize;

			// append the node at the tail of the list
		if (m_tail == null)
			m_tail = m_head = qn;
		else
		{
			m_tail.m_next = qn;
			m_tail = qn;
		}

		m_length++;
		m_bufferSize += dataSize;

		// Enqueue runs while holding the queue monitor and then takes dataLock; dequeue does the
		// same with spaceLock. Waiters never hold the monitor while waiting, and no code takes the
		// monitor while holding either lock; keep that order to avoid deadlock.
		synchronized (dataLock)
		{
			if (readersWaiting > 0)
				dataLock.notify();
		}

		return true;
	}

    /**
	 * This method dequeues a msg from the queue. It does not check
	 * for the pre-conditions. It returns the dequeued msg, or null
	 * if no msg can be dequeued
	 */

    private Object dequeue()
	{
		// After close this yields nothing, so pop and clear leave any remaining items in place.
		if(closed || m_length == 0)
			return null;

		// dequeue from the head of the list

		PelvibexQueueNode qn = m_head;

		if(m_head == m_tail)
			m_tail = m_head = null;
		else
			m_head = m_head.m_next;

		qn.m_next = null;

		m_length--;
		int buff_size = m_bufferSize;
		m_bufferSize -= qn.m_dataSize;

		// Writers are woken only when a removal crosses a threshold downward. With a length
		// threshold of 10, going from 10 to 9 items notifies, but 9 to 8 does not.
		if(((buff_size >= m_upperBuffSizeThreshold) && (m_bufferSize < m_upperBuffSizeThreshold))
			|| ((m_length + 1 >= m_upperQLengthThreshold) && (m_length < m_upperQLengthThreshold)))
    		{
			// notify a thread blocked on push
    			synchronized(spaceLock)
			{
	    			if(writersWaiting > 0)
    				{
					if(writersWaiting == 1)
			    			spaceLock.notify();
					else
				    		spaceLock.notifyAll();
	    			}
	    		}
    		}

		Object ret_data = qn.m_data;
        qn = null;

        return ret_data;
	}

    /**
	 * This method dequeues msgs from the queue. It does not check
	 * for the pre-conditions. It returns the dequeued msgs
	 */

    private SimpleQueue dequeueBatch(int maxSize)
	{
		// Returns null, not an empty queue, when closed or empty.
		if(closed || m_length == 0)
			return null;

		SimpleQueue ret = new SimpleQueue();

		PelvibexQueueNode qn;
		int size = 0;
		// maxSize bounds the summed dataSize, not the item count, and is checked before each item,
		// so the batch can overrun. With maxSize 100 and sizes 60 and 60, both are taken for a
		// total of 120; maxSize 0 gives an empty queue.
		while((size < maxSize) && (m_head != null))
		{
			// dequeue from the head of the list

			qn = m_head;

			m_length--;
			m_bufferSize -= qn.m_dataSize;
			size += qn.m_dataSize;

			ret.push(qn.m_data);
                        
			if(m_head == m_tail)
				m_tail = m_head = null;
			else
				m_head = m_head.m_next;

			qn = null;
		}

		// notify a thread blocked on push
		synchronized(spaceLock)
		{
			// Unlike dequeue, this wakes writers after every batch, whether or not a threshold was
			// crossed.
			if(writersWaiting > 0)
			{
				if(writersWaiting == 1)
					spaceLock.notify();
				else
					spaceLock.notifyAll();
			}
		}

		return ret;
    }

    class ControlledQueueEnumerator implements Enumeration

    {
    private PelvibexQueueNode current;
    private int length;

        ControlledQueueEnumerator(PelvibexQueueNode qn, int length)
        {
            current=qn;
            this.length=length;
        }
        public int getLength()
        {
        return length;
        }
     public boolean hasMoreElements()
       {
             if (current==null)
             return false;

             return true;
       }
    public Object nextElement()
       {
           if(current==null)
            throw new NoSuchElementException("No More Elements.");

           PelvibexQueueNode temp=current;
           current=current.m_next;
           return temp.m_data;
       }
    }
 }
