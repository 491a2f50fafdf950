/*
 * Declares four shared String constants, each spelled exactly like its own name, so code can
 * compare them as plain strings.
 */
package com.pelvibex.fw.notiflistener;

/**
 * Constants related to Notification
 */

public interface INotificationConstants
{
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String SNOOPER_NOTIFICATION = "SNOOPER_NOTIFICATION";
    public static final String EVENTS_NOTIFICATION = "EVENTS_NOTIFICATION";
    public static final String DMQ_NOTIFICATION = "DMQ_NOTIFICATION";
}
