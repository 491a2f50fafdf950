/*
 * A rendezvous map: a producer posts an object under an id, and a consumer blocks until that id
 * appears. All state sits in one HashMap guarded by the instance monitor. pushWithNotify wakes
 * every waiter, and each waiter checks only its own id. close turns pushes into no-ops and wakes
 * the waiters, which then return whatever their id holds, possibly null.
 */
package pelvibex.jms.util;

import java.util.HashMap;

public class PelvibexSelectableQueue implements IPelvibexSelectableQueue
{

    private HashMap map = new HashMap();
    private boolean closed;

    public PelvibexSelectableQueue()
    {
       closed = false;
    }

    public synchronized void pushWithNotify(Object id, Object object)
    {
       if(closed)
            return;

        // A second push under the same id before it is popped replaces the first object.
        map.put(id, object);
        synchronized(this){
            notifyAll();
        }
    }

    public synchronized Object popWithWait(Object id, long timeout)
    {
          if(map.containsKey(id))
                return map.remove(id);
            if(closed)
               return map.remove(id);

            long start = System.currentTimeMillis(),end = -1;
            while(!map.containsKey(id))
            {
                // The interrupt flag restored in waitFor ends the wait here on the next pass.
                if(closed || Thread.currentThread().isInterrupted())
                    return map.remove(id);
                waitFor(timeout);
                if(map.containsKey(id))
                    return map.remove(id);
                // Each round subtracts the elapsed time from the timeout, so wakeups for other ids
                // do not extend the total wait. For example, timeout 500 woken after 200 leaves
                // 300. With timeout 0, wait blocks until notified, and the loop only ends on the
                // id, close or interrupt.
                if(timeout > 0)
                {
                    end = System.currentTimeMillis();
                    if(timeout > 0)
                    {
                        timeout -= (end - start);
                        if(timeout <= 0)
                            return map.remove(id);
                    }
                    start = end;
                }
            }
           return map.remove(id);
     }

   public synchronized void close()
    {
        closed = true;
        notifyAll();
    }

    private void waitFor(long l)
    {
        synchronized(this)
        {
          try
          {
            wait(l);
          }
          catch(InterruptedException ex) { Thread.currentThread().interrupt(); }
        }
    }
}
