/*
 * Callback contract: an implementer receives an event and returns a boolean.
 */
package com.pelvibex.fw.events;

public interface IEventConsumer
{
    public boolean onEvent(PelvibexEvent event);
}
