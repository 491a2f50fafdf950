/*
 * Holds one trace level per component or service category, and every level starts at 1. The fields
 * are public, static and not final, so any code can read or change a level while the program runs.
 * Because they are not constants, the compiler does not inline them, and each read sees the value
 * stored at that moment.
 */
package pelvibex.jms.trc;

public class TRACE {
    /**
     * Trace levels for the different components
     */
    public static int ConnectionManager = 1;
    /**
     * Connection creation and connection close have their own levels, separate from
     * ConnectionManager, so each can be traced on its own.
     */
    public static int ConnectionCreation = 1;
    public static int ConnectionClose = 1;
    public static int NamingManager = 1;
    public static int ThreadManager = 1;
    public static int JobManager = 1;
    public static int LicenseManager = 1;
    public static int Events = 1;
    public static int Cache = 1;
    public static int SocketRead = 1;
    public static int Consumer = 1;
    public static int Producer = 1;
    public static int Session = 1;
    public static int Administrator = 1;
    public static int ClientReplyWriter = 1;
    public static int LogError = 1;
    public static int ExAdminStub = 1;
    public static int ExConnectionHandle = 1;
    public static int ExTopic = 1;
    public static int DataCorruption = 1;
    public static int GMS = 1;
    public static int QGMS = 1;
    public static int PTP_COMMIT = 1;
    public static int PTP_ROLLBACK = 1;
    public static int PTP_PUSH = 1;
    public static int PTP_POP = 1;
    public static int TemporaryPassiveStateOfSubscribers = 1;
    public static int PurgeDeliveredPersistentMessages = 1;
    public static int Dispatcher = 1;
    public static int Ping = 1;
    public static int Realm = 1;
    public static int Snooper = 1;
    public static int TemporaryPSI = 1;

    /**
     * The second group holds one level per FMQ services area. It is declared apart from the
     * component levels above, and these levels also start at 1.
     */
    public static int FMQAdminServices = 1;
    public static int FMQConnectionManagerServices = 1;
    public static int FMQMemoryManagerServices = 1;
    public static int FMQLogManagerServices = 1;
    public static int FMQSnooperManagerServices = 1;
    public static int FMQPointToPointServices = 1;
    public static int FMQPublishSubscribeServices = 1;
    public static int FMQLicenseManagerServices = 1;
    public static int FMQPingerServices = 1;
    public static int FMQNamingManagerServices = 1;
    public static int FMQShutdownServices = 1;
    public static int FMQThreadManagerServices = 1;
    public static int FMQDispatcherServices = 1;
    public static int FMQStartupServices = 1;
    /**
     * From here on the names mix upper and mixed case. Callers must use each name exactly as
     * declared, since Java field names are case-sensitive.
     */
    public static int CBR = 1;
    public static int REALM_PRINCIPAL_CACHE = 1;
    public static int MESSAGE_SIZE = 1;
    public static int ExMessage = 1;
    public static int HTTP = 1;
    public static int RDBMS = 1;
    public static int XA = 1;
    public static int Expiration = 1;
    public static int ConnectionConsumer = 1;
    public static int PubSubSlowdown = 1;
    public static int CONNECTION_POOL = 1;
    public static int RDBMS_RECONNECT = 1;
    public static int HA = 1;
    public static int ExQueueCleaner = 1;
    public static int ExPerformance = 1;
}
