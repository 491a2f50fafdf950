package com.pelvibex.persistentstate.cache;

import com.pelvibex.persistentstate.PersistentFactory;
import com.pelvibex.persistentstate.timer.DelayTimer;
import com.pelvibex.persistentstate.timer.TimerType;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

/**
 * Establish a relationship between keys and Cacheds.  Cacheds get an idle timer
 * of TimerType idleTimerType.  They can be reclaimed by the garbage collector.
 *
 * Two Cached requests by the same key return the same Cached while it is still
 * softly reachable.
 **/

public class CacheFactory implements PersistentFactory {

    private final ReferenceQueue referenceQueue = new ReferenceQueue();
    /**
     * Values are NamedSoftReferences rather than the Cached objects, so entries can be collected
     * under memory pressure.
     */
    private final Map cache = new HashMap();

    /**
     * Timer type used for the idle timers of instances of Cached.
     */
    protected TimerType idleTimerType;

    public CacheFactory(TimerType idleTimerType) {
        this.idleTimerType = idleTimerType;
    }

    /**
     * Number of keys currently held in the cache.
     */
    final public int size() {
        return cache.size();
    }

    /**
     * Returns the cached instance for the key, or instantiates and initializes a new one
     * after purging entries whose referents have been collected.
     */
    synchronized public Cached getCached(String key) {
        // A live hit is reactivated, restarting its idle timer, and returned without touching the
        // queue.
        NamedSoftReference softReference = (NamedSoftReference)cache.get(key);
        Cached cached;
        if (softReference != null
                && (cached = (Cached)softReference.get()) != null) {
            cached.active();
            return cached;
        }
        // Purging runs only on a miss. An entry is removed only if it still maps to the cleared
        // reference, so a newer reference under the same key survives.
        for (; ;) {
            NamedSoftReference finishedSoftReference = (NamedSoftReference)referenceQueue.poll();
            if (finishedSoftReference == null) {
                break;
            }
            String finishedKey = finishedSoftReference.getName();
            if (cache.get(finishedKey) == finishedSoftReference) {
                cache.remove(finishedKey);
            }
        }
        // A null from instantiateCached is returned without being registered.
        cached = instantiateCached(key);
        if (cached != null) {
            initCached(cached, key);
        }
        return cached;
    }

    /**
     * Might make new Cached be a PSDoc.
     * @param key
     * @return
     */
    protected Cached instantiateCached(String key) {
        return new Cached();
    }

    /**
     * Cached does not know about NamedSoftReference.
     * @param cached must be the result of instantiateCached.
     * @param key
     */
    protected void initCached(Cached cached, String key) {
        // The reference carries the key so a later purge can find the map entry after the referent
        // is gone.
        NamedSoftReference softReference = new NamedSoftReference(cached, referenceQueue, key);
        cache.put(key, softReference);
        // Must precede active: setCacheFactory creates the idle timer that active starts.
        cached.setCacheFactory(this);
        cached.active();
    }

    final DelayTimer createIdleDelayTimer(Cached cached) {
        return new DelayTimer(cached, idleTimerType);
    }
}
