/*
 * Groups DelayTimers with one delay into time slots. startTimer rounds each due time up to a
 * multiple of granularity and files the timer in a TreeMap from slot to set, so the first key is
 * the earliest slot. iterate, called by the shared TimerThread, fires every slot already due, and
 * when a positive maxTimers is exceeded it fires the oldest timers early. invokeTimeout fires a
 * timer only if its slot still matches, then clears it.
 */
package com.pelvibex.persistentstate.timer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class TimerType {
	/**
	 * One static thread serves all types and is started by the first startTimer.
	 */
	private static TimerThread timerThread = null;
	private Map timerSets = new TreeMap();
	private int delay, maxTimers;
	private int activeTimerCount = 0;
	private long granularity;

	public static void stopTimerThread() {
		if (timerThread == null)
			return;
		timerThread.stopThread();
		timerThread = null;
	   }

	public TimerType(int delay, int maxTimers) {
		this.delay = delay;
		this.maxTimers = maxTimers;
		// Example: a delay of 1000 gives a granularity of 500.
		granularity = (delay + 1) / 2;
	   }

	public int getDelay() {
		return delay;
	   }

	public int getMaxTimers() {
		return maxTimers;
	   }

	public int getActiveTimerCount() {
		return activeTimerCount;
	   }

	synchronized void removeTimer(DelayTimer cto) {
		// A tim of 0 marks a timer that is not scheduled.
		if (cto.tim == 0)
			return;
		Set timerSet = (Set) timerSets.get(new Long(cto.tim));
		if (timerSet == null)
			return;
		if (timerSet.remove(cto))
			activeTimerCount--;
		cto.tim = 0;
	   }

	synchronized void startTimer(DelayTimer cto) {
		if (cto.toObj == null)
			return;
		if (timerThread == null) {
			timerThread = new TimerThread();
			timerThread.setDaemon(true);
			timerThread.start();
		   }
		cto.startTime = System.currentTimeMillis();
		// Example: start 10300, delay 1000 and granularity 500 give 11799/500*500 = 11500, so it
		// fires 1200 ms after the start.
		long tim = (cto.startTime + delay + granularity - 1) /
			granularity * granularity;
		// A restart that lands in the same slot changes nothing.
		if (tim == cto.tim)
			return;
		removeTimer(cto);
		cto.tim = tim;
		Set timerSet = (Set) timerSets.get(new Long(tim));
		if (timerSet == null) {
			timerSet = new HashSet();
			timerSets.put(new Long(tim), timerSet);
		   }
		timerSet.add(cto);
		if (timerSet.size() > 10) {
			// More than 10 timers in one slot narrows later slots: 500 becomes (2000+4)/5 = 400.
			granularity = (granularity * 4 + 4) / 5;
		   }
		activeTimerCount++;
		// Only the first active timer registers this type with the thread.
		if (activeTimerCount == 1)
			timerThread.addTimerType(this);
		if (maxTimers > 0 &&
			 activeTimerCount > maxTimers * 105 / 100) {
			timerThread.wakeup(0);
		   }
	   }

	boolean iterate() {
		// Returning true tells the thread it may drop this type.
		if (activeTimerCount == 0)
			return true;
		/*
		Remove entries if we have more than maxTimers active timers.
		 */
		while (maxTimers > 0 && activeTimerCount > maxTimers) {
			// Takes the first nonempty slot and fires its earliest-started timer until the count
			// is back at maxTimers.
			DelayTimer oldest = null;

			Long time = new Long(0);
			Set set = null; 
			synchronized (this) {
				Iterator i = timerSets.keySet().iterator();
				while (i.hasNext()) {
					time = (Long) i.next();
					set = (Set) timerSets.get(time);
					if (set.size() > 0)
						break;
					set = null;
				   }
				if (set == null)
					break;
				Iterator j = set.iterator();
				oldest = (DelayTimer) j.next();
				while (j.hasNext()) {
					DelayTimer cto = (DelayTimer) j.next();
					if (cto.startTime < oldest.startTime)
						oldest = cto;
				   }
				set.remove(oldest);
			   }
			// Fired outside this lock; invokeTimeout locks the target first and then this.
			invokeTimeout(oldest, time.longValue());
		   }
		while (true) {
			long time;
			Set set;
			synchronized (this) {
				Iterator i = timerSets.keySet().iterator();
				if (! i.hasNext())
					return false;
				time = ((Long) i.next()).longValue();
				long curTime = System.currentTimeMillis();
				if (curTime < time) {
					// The slot is not due yet, so the thread is asked to wake when it is.
					timerThread.wakeup(time - curTime);
					return false;
				   }
				set = (Set) timerSets.get(new Long(time));
				// The slot leaves the map under the lock, then its timers fire outside it.
				i.remove();
			   }
			Iterator j = set.iterator();
			while (j.hasNext())
				invokeTimeout((DelayTimer) j.next(), time);
		   }
	   }

	private void invokeTimeout(DelayTimer cto, long time) {
		synchronized (cto.toObj) {
			// A timer removed or restarted since its slot was taken has a different tim and is
			// skipped.
			if (cto.tim != time)
				return;
			cto.tim = 0;
			synchronized (this) {
				activeTimerCount--;
			   }
			cto.toObj.timeout(cto);
		   }
	   }
}
