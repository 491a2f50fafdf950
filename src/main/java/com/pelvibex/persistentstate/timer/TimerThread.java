/*
 * Daemon thread shared by every TimerType. It calls iterate on a snapshot of the registered types
 * and drops those left with no active timers, then sleeps until the earliest requested time, at
 * most one minute. The lock on this guards the type list and sleepTime, while the monitor guards
 * waiting and wakeupTime. wakeup notifies the monitor to cut a sleep short.
 */
package com.pelvibex.persistentstate.timer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class TimerThread extends Thread {
	private Object monitor = new Object();
	private List timerTypes = new LinkedList();
	private volatile long wakeupTime = 0;
	private boolean halt = false;
	private final long MAX_SLEEP_TIME = 60 * 1000;
	private long sleepTime;

	void stopThread() {
		halt = true;
		synchronized (monitor) {
			monitor.notify();
		   }
	   }

	void addTimerType(TimerType tt) {
		synchronized (this) {
			if (timerTypes.contains(tt))
				return;
			timerTypes.add(tt);
			long granularity = (tt.getDelay() + 1) / 2;
		   }
		wakeup(tt.getDelay());
	   }

	void wakeup(long delay) {
		synchronized (monitor) {
			synchronized (this) {
				// sleepTime only shrinks here; run resets it to the maximum on each pass.
				if (delay < sleepTime)
					sleepTime = delay;
			   }
			// wakeupTime is nonzero only while run sleeps. Example: when it sleeps until
			// now+60000, wakeup(500) moves the deadline to now+500 and notifies the monitor.
			if (wakeupTime > 0) {
				long tim = System.currentTimeMillis() + delay;
				if (tim < wakeupTime) {
					wakeupTime = tim;
					monitor.notify();
				   }
			   }
		   }
	   }

	public void run() {
		while (! halt) {
			List tts;
			synchronized (this) {
				sleepTime = MAX_SLEEP_TIME;
				// Iterating a copy lets startTimer register types without waiting for iterate to
				// finish.
				tts = new LinkedList(timerTypes);
			   }
			Iterator iTimerType = tts.iterator();
			while (iTimerType.hasNext()) {
				if (halt)
					return;
				TimerType tt = (TimerType) iTimerType.next();
				if (tt.iterate()) {
					synchronized (this) {
						// The count is rechecked under the lock because a timer may have started
						// after iterate returned.
						if (tt.getActiveTimerCount() == 0)
							timerTypes.remove(tt);
					   }
				   }
			   }
			synchronized (monitor) {
				long sTime;
				synchronized (this) {
					wakeupTime = System.currentTimeMillis() +
						sleepTime;
					sTime = sleepTime;
				   }
				// Looping absorbs early or spurious returns from wait and rereads any shortened
				// sleepTime.
				while (wakeupTime > System.currentTimeMillis()) {
					if (halt)
						return;
					try {
						monitor.wait(sTime);
					   } catch (InterruptedException e) {
					   }
					synchronized (this) {
						sTime = sleepTime;
					   }
				   }
				// Zero tells wakeup that the thread is not sleeping.
				wakeupTime = 0;
			   }
		   }
	   }
}
