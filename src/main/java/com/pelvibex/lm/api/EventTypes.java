package com.pelvibex.lm.api;

/**
 * Description:
 * EventTypes interface has some static final values which are repeatedly used
 *
 */
public interface EventTypes
{
    /**
     * These values are used as listener keys, so any change must be made on both the raising and
     * the registering side.
     */
    public static final String SEND_EMAIL = "SEND_EMAIL";
    public static final String PRINT_TO_CONSOLE = "PRINT_TO_CONSOLE";
    public static final String SYSTEM_EXIT = "SYSTEM_EXIT";
}
