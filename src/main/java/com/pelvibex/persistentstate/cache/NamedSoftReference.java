package com.pelvibex.persistentstate.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * Exists to prevent cache from turning into a memory leak.  When the
 * referent is no longer in use it will go into the referenceQueue.
 */
final class NamedSoftReference extends SoftReference {
    private final String name;

    public NamedSoftReference(Object referent, ReferenceQueue referenceQueue, String name) {
        // Registering with the queue lets the cleared reference be polled, and its name then
        // locates the cache entry to drop.
        super(referent, referenceQueue);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
