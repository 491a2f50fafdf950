package com.pelvibex.persistentstate.cache;

import com.pelvibex.persistentstate.timer.DelayTimer;
import com.pelvibex.persistentstate.timer.Timeout;

/**
 * Base class for cached objects such as PSElement or PSFile.
 *
 * Each instance has an idle timer which is restarted whenever the instance is
 * activated; when it times out, idle() is called.
 */
public class Cached implements Timeout {
    private CacheFactory cacheFactory;
    private DelayTimer idleTimer;

    public void setCacheFactory(CacheFactory factory) {
        cacheFactory = factory;
        // The idle timer exists only after this call, so active and idle must not run before it.
        idleTimer = cacheFactory.createIdleDelayTimer(this);
    }

    final public CacheFactory getCacheFactory() {
        return cacheFactory;
    }

    /**
     * Restarts the idle timer.
     **/
    public void active() {
        idleTimer.startTimer();
    }

    public void timeout(DelayTimer delayTimer) {
        // Only the idle timer's expiry triggers idle; other timers are ignored.
        if (delayTimer == idleTimer) {
            idle();
        }
    }

    /**
     * Removes the idle timer.
     **/
    synchronized public void idle() {
        idleTimer.removeTimer();
    }
}
