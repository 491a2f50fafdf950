package com.pelvibex.lm.api;

/**
 * Description:
 * EventListener interface has a method onEvent which is implemented by classes interested in receiving events through it.
 */
public interface EventListener
{
    /**
     * Called synchronously by raiseEvent, once for each time this listener was registered for the
     * type.
     */
    public void onEvent(Event event_name);
}
