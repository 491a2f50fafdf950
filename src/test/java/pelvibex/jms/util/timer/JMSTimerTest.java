/*
 * Tests JMSTimer: a callback's return value is the delay before its next call, -1 unregisters it,
 * and a token cancelled before its delay never fires. Cancelling the timer a service handed out
 * makes the service hand out a different one.
 */
package pelvibex.jms.util.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class JMSTimerTest
{
    @Test
    public void callbackReturningADelayRunsAgainAndMinusOneStops() throws Exception
    {
        ITimerService service = new TimerServiceMBean();
        JMSTimer timer = service.getTimer();
        final AtomicInteger calls = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);
        timer._registerTimer(10, new ITimerCallback()
        {
            public long _onTimer()
            {
                // Calls 1 and 2 return 10 and are rescheduled; call 3 releases the latch and
                // returns -1, so exactly 3 calls.
                if (calls.incrementAndGet() < 3)
                    return 10;
                done.countDown();
                return -1;
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The extra 50 ms would catch a fourth call, had -1 not unregistered the callback.
        Thread.sleep(50);
        assertEquals(3, calls.get());
        assertTrue(timer.allTimersUnregistered());
        timer.cancel();
        assertTrue(service.getTimer() != timer);
    }

    @Test
    public void cancelledTokenIsNotCalled() throws Exception
    {
        JMSTimer timer = new JMSTimer();
        final AtomicInteger calls = new AtomicInteger();
        TimerToken token = timer._registerTimer(100, new ITimerCallback()
        {
            public long _onTimer()
            {
                calls.incrementAndGet();
                return 10;
            }
        });
        // Cancelled well inside the 100 ms delay; the 200 ms sleep outlasts it.
        timer._cancelTimer(token);
        assertTrue(timer.allTimersUnregistered());
        Thread.sleep(200);
        assertEquals(0, calls.get());
        timer.cancel();
    }
}
