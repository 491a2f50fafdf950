/*
 * Pairs a Timeout target with a TimerType; TimerType keeps tim as the scheduled slot, or 0 when
 * unscheduled.
 */
package com.pelvibex.persistentstate.timer;

public class DelayTimer {
	Timeout toObj;
	long tim;
	TimerType timerType;
	long startTime;

	public DelayTimer(Timeout toObj, TimerType timerType) {
		this.toObj = toObj;
		tim = 0;
		this.timerType = timerType;
	   }

	public void removeTimer() {
		timerType.removeTimer(this);
	   }

	public void startTimer() {
		timerType.startTimer(this);
	   }
}
