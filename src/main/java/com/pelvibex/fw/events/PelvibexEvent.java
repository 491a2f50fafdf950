package com.pelvibex.fw.events;

import javax.management.Notification;

/**
 * Every type is prefixed with "Pelvibex.", so "mq.memory" becomes "Pelvibex.mq.memory". That is
 * the form getEventTypeAsInt matches. Constructors are protected, so only subclasses can create
 * events.
 */
public class PelvibexEvent extends Notification
{
    /**
     * String for Pelvibex Event type prefix
     */
    public final static String EVENT_TYPE_PREFIX = "Pelvibex";

    /**
     * Constructs the PelvibexEvent The individual fields need to be set using
     * the setters provided
     *
     * @param type              a String representing the Notification Type
     *                          (strongly recommended to use a dot notated string)
     * @param source            the source of the notification
     * @param sequenceNumber    the sequence number (to track ordering of
     *                          Notifications)
     */
    protected PelvibexEvent (String type,
                            Object source,
                            long sequenceNumber)
    {
        // The prefix is added unconditionally. A type that already starts with "Pelvibex." ends up
        // with it twice.
        super(EVENT_TYPE_PREFIX+"."+type, source, sequenceNumber);
    }

    /**
     * Constructs the PelvibexEvent The individual fields need to be set using
     * the setters provided
     *
     * @param type              a String representing the Notification Type
     *                          (strongly recommended to use a dot notated string)
     * @param source            the source of the notification
     * @param sequenceNumber    the sequence number (to track ordering of
     *                          Notifications)
     * @param timeStamp         the timeStamp at which notification is generated
     */
    protected PelvibexEvent (String type,
                            Object source,
                            long sequenceNumber,
                            long timeStamp)
    {
        super(EVENT_TYPE_PREFIX+"."+type, source, sequenceNumber, timeStamp);
    }

    /**
     * Constructs the PelvibexEvent The individual fields need to be set using
     * the setters provided
     *
     * @param type              a String representing the Notification Type
     *                          (strongly recommended to use a dot notated string)
     * @param source            the source of the notification
     * @param sequenceNumber    the sequence number (to track ordering of
     *                          notifications)
     * @param timeStamp         the timeStamp at which notification is generated
     * @param message           human readable message describing the event
     */
    protected PelvibexEvent (String type,
                            Object source,
                            long sequenceNumber,
                            long timeStamp,
                            String message)
    {
        super(EVENT_TYPE_PREFIX+"."+type, source, sequenceNumber, timeStamp, message);
    }
}
