/*
 * Tests the stack and queue utilities: the stack's last-in-first-out order, its size and its null
 * pop when empty; queue order after removing the tail; and popWithWait both timing out and being
 * woken by pushWithNotify.
 */
package pelvibex.jms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PelvibexQueueImplTest
{
    @Test
    public void stackPopsInReverseOrderAndKeepsItsSize()
    {
        PelvibexStackImpl stack = new PelvibexStackImpl();
        // Trace: push a, b, c, then pop c and b; push d, then pop d and a; the stack is empty and
        // a further pop gives null.
        stack.push("a");
        stack.push("b");
        stack.push("c");
        assertEquals(3, stack.getSize());
        assertEquals("c", stack.peek());
        assertEquals("c", stack.pop());
        assertEquals("b", stack.pop());
        stack.push("d");
        assertEquals("d", stack.pop());
        assertEquals("a", stack.pop());
        assertEquals(0, stack.getSize());
        assertNull(stack.pop());
    }

    @Test
    public void removingTheTailKeepsLaterPushesInOrder()
    {
        PelvibexQueueImpl queue = new PelvibexQueueImpl();
        queue.push("a");
        queue.push("b");
        queue.push("c");
        // After the tail c is removed, d must go in right behind b.
        assertTrue(queue.remove("c"));
        queue.push("d");
        assertEquals("a", queue.pop());
        assertEquals("b", queue.pop());
        assertEquals("d", queue.pop());
        assertEquals(0, queue.getSize());
    }

    @Test
    public void popWithWaitTimesOutOrWakesOnPushWithNotify() throws Exception
    {
        final PelvibexQueueImpl queue = new PelvibexQueueImpl();
        long start = System.currentTimeMillis();
        assertNull(queue.popWithWait(100));
        // Allows 10 ms below the 100 ms wait for clock granularity.
        assertTrue(System.currentTimeMillis() - start >= 90);

        // The producer pushes after about 50 ms; popWithWait(0) must hand back that job rather
        // than null, and join makes sure the producer has finished before the test ends.
        Thread producer = new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                }
                queue.pushWithNotify("job");
            }
        };
        producer.start();
        assertEquals("job", queue.popWithWait(0));
        producer.join();
    }
}
