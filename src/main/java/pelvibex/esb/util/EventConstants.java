package pelvibex.esb.util;

/**
 * This interface defines the set of constants and parameters used across the entire FPS
 * and provides a central repository of the same. By default, the User Environment assumes 
 * the following parameters as well as their data types for a given user level event.
 */

public interface EventConstants {

    /**
     * Defines the default User Level Events Topic Name where the Event Processing Service raises events at runtime
     */
    public static final String DEF_USEREVENTS_TOPIC_NAME = "FPS_USER_EVENTS_TOPIC";

    /**
     * Name of the Event raised when Service sucessfully connects to a TPS
     */
    public static final String SERVICE_CONNECTED_TO_TPS = "SERVICE_CONNECTED_TO_TPS";
    /**
     * Name of the Event raised when Service is started
     */
    public static final String SERVICE_STARTED = "SERVICE_STARTED";
    /**
     * Name of the Event raised when Service is stopping
     */
    public static final String SERVICE_STOPPING = "SERVICE_STOPPING";
    /**
     * Name of the Event raised when Service receives a JMS message
     */
    public static final String SERVICE_RECEIVED_MESSAGE = "SERVICE_RECEIVED_MESSAGE";
    /**
     * Name of the Event raised when Service sends a JMS message
     */
    public static final String SERVICE_SENDING_MESSAGE = "SERVICE_SENDING_MESSAGE";
    
    /**
     * Its value differs from the constant name, so receivers must match on
     * "SERVICE_UI_INITIALIZED".
     */
    public static final String SERVICE_UI_INIT = "SERVICE_UI_INITIALIZED";
        
    /**
     * Name of the Event raised when a Service encounters an error
     */
    public static final String SERVICE_EXCEPTION = "SERVICE_EXCEPTION";

        /**
     * Identification code for the Event raised when Service sucessfully connects to a TPS
     */
    public static final int SERVICE_CONNECTED_TO_TPS_ID = 2001;
    /**
     * Identification code for the Event raised when Service is started
     */
    public static final int SERVICE_STARTED_ID = 2002;
    /**
     * Identification code for the Event raised when Service is stopping
     */
    public static final int SERVICE_STOPPING_ID = 2003;
    /**
     * Identification code for the Event raised when Service receives a JMS message
     */
    public static final int SERVICE_RECEIVED_MESSAGE_ID = 2004;
    /**
     * Identification code for the Event raised when Service sends a JMS message
     */
    public static final int SERVICE_SENDING_MESSAGE_ID = 2005;

    /**
     * Identifier for SERVICE_UI_INIT. The service event IDs run from 2001 to 2006 in the order the
     * events are declared, and SERVICE_EXCEPTION uses 2000.
     */
    public static final int SERVICE_UI_INIT_ID = 2006;
    
    /**
     * Identification code for the Event raised when a Service encounters an error during its normal operation
     */
    public static final int SERVICE_EXCEPTION_ID = 2000;

}
