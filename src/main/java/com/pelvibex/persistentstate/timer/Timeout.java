/*
 * Callback that TimerType invokes when a DelayTimer expires.
 */
package com.pelvibex.persistentstate.timer;

public interface Timeout {
	void timeout(DelayTimer timer);
}
