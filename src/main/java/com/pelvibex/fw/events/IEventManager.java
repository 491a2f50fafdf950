/*
 * Contract for an event manager with start and stop that publishes PelvibexEvents or plain JMX
 * Notifications; every operation may throw PelvibexException.
 */
package com.pelvibex.fw.events;

import pelvibex.jms.common.PelvibexException;

import javax.management.Notification;

public interface IEventManager
{
    public void start()
    throws PelvibexException;

    public void stop()
    throws PelvibexException;

    public void publish(PelvibexEvent event)
    throws PelvibexException;

    public void publish(Notification event)
    throws PelvibexException;
}
