package com.pelvibex.lm.api;

/**
 * Description: The Event class helps in raising events
 *
 */
public interface Event
{
    /**
     * This string is the key raiseEvent uses to find listeners, so it must match the registered
     * type exactly.
     */
    public String getType();
}
