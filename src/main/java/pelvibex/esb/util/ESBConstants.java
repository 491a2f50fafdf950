package pelvibex.esb.util;

/**
 * Defaults of the command line parameters of the ESB components. A null
 * event process or instance name is derived from the connection factory name
 * (<code>&lt;process&gt;__&lt;instance&gt;</code>).
 */
public interface ESBConstants {
    /**
     * Null so that the event process name is taken from the connection factory name, before the
     * double underscore.
     */
    public static final String EVENT_PROC_NAME_DEF = null;

    /**
     * Null so that the instance name is taken from the part after the double underscore.
     */
    public static final String COMP_INSTANCE_NAME_DEF = null;

    public static final String EVENTS_TOPIC_DEF = null;

    public static final String CONFIG_FILE_PATH_DEF = null;

    public static final String SECURITY_PROTOCOL_DEF = null;

    public static final String SECURITY_MANAGER_DEF = null;

    public static final String COMPONENT_REPO_PATH_DEF = null;
}
