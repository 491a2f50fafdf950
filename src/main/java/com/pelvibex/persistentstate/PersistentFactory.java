package com.pelvibex.persistentstate;

import com.pelvibex.persistentstate.cache.Cached;

/**
 * Maps string keys to Cached instances; implementations decide how they are created and kept.
 */
public interface PersistentFactory {
    /**
     * Returns the Cached for a key.
     * @param key
     * @return The Cached of this key.
     */
    public Cached getCached(String key);
}
