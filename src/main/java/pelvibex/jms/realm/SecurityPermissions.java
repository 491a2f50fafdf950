/*
 * Names the broker's access permissions as single-bit int constants and maps each id to its name
 * in a lookup array. The array is sized MAXIMUM_ID + 1 (0x8000 + 1 = 32769) and is indexed by the
 * bit value itself. Only 17 slots are filled: index 0 and the 16 powers of two up to 32768, and
 * every other slot stays null. Callers find a name by id directly, or find an id by walking 0, 1,
 * 2, 4 and so on, as RealmManagerImpl.setACL does.
 */
package pelvibex.jms.realm;

/**
 * This class has all the FMQ security permissions.
 * m_strPermissions maps each permission bit to its name.
 */
public class SecurityPermissions {
    public static final int DEFAULT = 0x00000000;
    public static final int LOOKUP = 0x00000001;
    public static final int CREATE_ADMIN_CONNECTION = 0x00000002;
    public static final int CREATE_CONNECTION = 0x00000004;
    public static final int CREATE_PUBLISHER = 0x00000008;
    public static final int CREATE_SUBSCRIBER = 0x00000010;
    public static final int CREATE_DURABLE_SUBSCRIBER = 0x00000020;
    public static final int UNSUBSCRIBE = 0x00000040;
    public static final int CREATE_QUEUE_RECEIVER = 0x00000080;
    public static final int CREATE_QUEUE_BROWSER = 0x00000100;
    public static final int CREATE_QUEUE_SENDER = 0x00000200;
    public static final int ROUTER_OUT = 0x00000400;
    public static final int ROUTER_IN = 0x00000800;
    public static final int MQ_ADMIN_SERVICES = 0x00001000;
    public static final int TRACING_ADMIN_SERVICES = 0x00002000;
    public static final int NAMING_ADMIN_SERVICES = 0x00004000;
    public static final int REALM_ADMIN_SERVICES = 0x00008000;
    /**
     * The next bit after the highest permission, one step above the range of valid bit ids.
     */
    public static final int MaximumAllowedPermission = 0x00010000;
    /**
     * Counts the non-zero bits from LOOKUP through REALM_ADMIN_SERVICES; DEFAULT is not counted.
     */
    public static final int NumberOfPermissions = 16;
    public static final int MINIMUM_ID = DEFAULT;
    public static final int MAXIMUM_ID = REALM_ADMIN_SERVICES;
    public static final String[] m_strPermissions = new String[MAXIMUM_ID + 1];

    static {
        // DEFAULT is id 0 rather than a bit, so it sits at index 0 of the array.
        m_strPermissions[DEFAULT] = "DEFAULT";
        m_strPermissions[LOOKUP] = "LOOKUP";
        m_strPermissions[CREATE_ADMIN_CONNECTION] = "CREATE_ADMIN_CONNECTION";
        m_strPermissions[CREATE_CONNECTION] = "CREATE_CONNECTION";
        m_strPermissions[CREATE_PUBLISHER] = "CREATE_PUBLISHER";
        m_strPermissions[CREATE_SUBSCRIBER] = "CREATE_SUBSCRIBER";
        m_strPermissions[CREATE_DURABLE_SUBSCRIBER] = "CREATE_DURABLE_SUBSCRIBER";
        m_strPermissions[UNSUBSCRIBE] = "UNSUBSCRIBE";
        m_strPermissions[CREATE_QUEUE_RECEIVER] = "CREATE_QUEUE_RECEIVER";
        m_strPermissions[CREATE_QUEUE_BROWSER] = "CREATE_QUEUE_BROWSER";
        m_strPermissions[CREATE_QUEUE_SENDER] = "CREATE_QUEUE_SENDER";
        m_strPermissions[ROUTER_OUT] = "ROUTER_OUT";
        m_strPermissions[ROUTER_IN] = "ROUTER_IN";
        m_strPermissions[MQ_ADMIN_SERVICES] = "MQ_ADMIN_SERVICES";
        m_strPermissions[TRACING_ADMIN_SERVICES] = "TRACING_ADMIN_SERVICES";
        m_strPermissions[NAMING_ADMIN_SERVICES] = "NAMING_ADMIN_SERVICES";
        m_strPermissions[REALM_ADMIN_SERVICES] = "REALM_ADMIN_SERVICES";
    }
}
