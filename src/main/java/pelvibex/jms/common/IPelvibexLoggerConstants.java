/*
 * Defines the shared logging vocabulary: integer severity levels, two appender kind names and a
 * tree of dot-separated logger names rooted at "Pelvibex". Every member is a compile-time constant
 * of an interface, so each is implicitly public static final, and the compiler copies its value
 * into every class that reads it. Logger names are built by adding a dot and one segment to a
 * parent name, either by concatenating the parent constant or by writing the full literal. Either
 * way, each child name starts with its parent's full text.
 */
package pelvibex.jms.common;

/**
 * The interface has no methods, so implementing it only brings these names into scope. Because the
 * values are inlined at compile time, changing any of them takes effect only in classes that are
 * recompiled.
 */
public interface IPelvibexLoggerConstants
{
    /**
     *  Logging Levels
     */

    public static final int FATAL       = 1;
    /**
     * FATAL above is 1, and the numbers rise by one per step through ERROR, WARN, INFO and DEBUG
     * up to TRACE at 6. So the higher the value, the more detailed the category, and the named
     * levels occupy exactly 1 to 6.
     */
    public static final int ERROR       = 2;
    public static final int WARN        = 3;
    public static final int INFO        = 4;
    public static final int DEBUG       = 5;
    public static final int TRACE		= 6;
    /**
     * ALL_DISABLED is 0, one below FATAL, so it is smaller than every named level.
     */
    public static final int ALL_DISABLED = 0;
    /**
     * ALL_ENABLED is 10, above TRACE at 6, so it is larger than every named level; the values 7 to
     * 9 are not assigned to any constant.
     */
    public static final int ALL_ENABLED = 10;

    /**
     * Appender kinds are lowercase string identifiers. A value read at runtime, for example from
     * configuration, is not guaranteed to be the same String object as these interned literals, so
     * compare with equals rather than ==.
     */
    public static final String APPENDER_CONSOLE = "console";
    public static final String APPENDER_FILE = "file";




    /**
     * PARENT is the root name. LOGGER_FMQ and LOGGER_SERVICES each add one segment to it, and
     * every logger name after LOGGER_SERVICES starts with "Pelvibex.FMQ.Services." followed by at
     * least one more segment.
     */
    public static final String PARENT                                           = "Pelvibex";
    public static final String LOGGER_FMQ                                       = "Pelvibex.FMQ";
    public static final String LOGGER_SERVICES                                  = "Pelvibex.FMQ.Services";
    public static final String LOGGER_DEF_FMQ_OBJECTS                           = "Pelvibex.FMQ.Services.DefaultMQObjects";

    public static final String LOGGER_REPEATER                                  = "Pelvibex.FMQ.Services.Repeater";
    /**
     * LOGGER_REPEATER + ".Connection" is a constant expression folded at compile time to
     * "Pelvibex.FMQ.Services.Repeater.Connection", so the result is still a true constant that can
     * be used in switch labels and annotation values. It refers to LOGGER_REPEATER by simple name,
     * so that parent must stay declared above it; moving the parent below would be an illegal
     * forward reference.
     */
    public static final String LOGGER_REPEATER_CONNECTION                       = LOGGER_REPEATER + ".Connection";
    public static final String LOGGER_REPEATER_DURABLE_SUB                      = LOGGER_REPEATER + ".DurableSubscriber";
    public static final String LOGGER_REPEATER_LINK                             = LOGGER_REPEATER + ".Link";
    public static final String LOGGER_BRIDGE                                    = "Pelvibex.FMQ.Services.Bridge";
    /**
     * The Bridge children are full literals that repeat LOGGER_BRIDGE's text rather than
     * concatenating it, so editing LOGGER_BRIDGE alone does not move them. Each literal must be
     * changed by hand to keep it nested under the parent.
     */
    public static final String LOGGER_BRIDGE_LINK							    = "Pelvibex.FMQ.Services.Bridge.Link";
    public static final String LOGGER_BRIDGE_CONNECTION						    = "Pelvibex.FMQ.Services.Bridge.Connection";
    public static final String LOGGER_BRIDGE_SENDER						        = "Pelvibex.FMQ.Services.Bridge.Sender";
    public static final String LOGGER_BRIDGE_RECEIVER						    = "Pelvibex.FMQ.Services.Bridge.Receiver";
    public static final String LOGGER_BRIDGE_CHANNEL						    = "Pelvibex.FMQ.Services.Bridge.Channel";
    public static final String LOGGER_CACHE                                     = "Pelvibex.FMQ.Services.Cache";

    /**
     * LOGGER_CONNECTION_MANAGER, LOGGER_CONNECTION_CREATION and LOGGER_CONNECTION_CLOSE are
     * siblings one level below Services. None of these names is a prefix of another, so they form
     * three separate nodes rather than a chain.
     */
    public static final String LOGGER_CONNECTION_MANAGER                        = "Pelvibex.FMQ.Services.ConnectionManager";
    public static final String LOGGER_CONNECTION_CREATION                       = "Pelvibex.FMQ.Services.ConnectionCreation";

    public static final String LOGGER_CONNECTION_CLOSE                          = "Pelvibex.FMQ.Services.ConnectionClose";
    public static final String LOGGER_NAMING_MANAGER                            = "Pelvibex.FMQ.Services.NamingManager";
    public static final String LOGGER_THREAD_MANAGER                            = "Pelvibex.FMQ.Services.ThreadManager";
    public static final String LOGGER_JOB_MANAGER                               = "Pelvibex.FMQ.Services.JobManager";
    public static final String LOGGER_LICENSE_MANAGER                           = "Pelvibex.FMQ.Services.LicenseManager";
    public static final String LOGGER_SOCKET_READ                               = "Pelvibex.FMQ.Services.SocketRead";
    public static final String LOGGER_CONSUMER                                  = "Pelvibex.FMQ.Services.Consumer";
    public static final String LOGGER_PRODUCER                                  = "Pelvibex.FMQ.Services.Producer";
    public static final String LOGGER_SESSION                                   = "Pelvibex.FMQ.Services.Session";
    public static final String LOGGER_ADMINISTRATOR                             = "Pelvibex.FMQ.Services.Administrator";
    public static final String LOGGER_CLIENT_REPLY_WRITER                       = "Pelvibex.FMQ.Services.ClientReplyWriter";

    /**
     * These single-segment names sit directly under "Pelvibex.FMQ.Services". Field names must be
     * used exactly as declared, including mixed-case ones such as LOGGER_ExMessage and
     * LOGGER_Expiration further down.
     */
    public static final String LOGGER_LOGERROR                                  = "Pelvibex.FMQ.Services.LogError";
    public static final String LOGGER_EX_ADMIN_STUB                             = "Pelvibex.FMQ.Services.ExAdminStub";
    public static final String LOGGER_EX_CONNECTION_HANDLE                      = "Pelvibex.FMQ.Services.ExConnectionHandle";
    public static final String LOGGER_EX_TOPIC                                  = "Pelvibex.FMQ.Services.ExTopic";
    public static final String LOGGER_GMS                                       ="Pelvibex.FMQ.Services.Gms";
    public static final String LOGGER_QGMS                                      ="Pelvibex.FMQ.Services.Qgms";
    /**
     * PtpCommit, PtpRollback and PtpPush are flat names under Services and lie outside the
     * ".Queues" branch declared at the end. For example, "Pelvibex.FMQ.Services.PtpCommit" and
     * "Pelvibex.FMQ.Services.Queues.Commit" are different nodes.
     */
    public static final String LOGGER_PTP_COMMIT                                ="Pelvibex.FMQ.Services.PtpCommit";
    public static final String LOGGER_PTP_ROLLBACK                              ="Pelvibex.FMQ.Services.PtpRollback";
    public static final String LOGGER_PTP_PUSH                                  ="Pelvibex.FMQ.Services.PtpPush";
    public static final String LOGGER_TEMPORARY_PASSIVE_STATE_OF_SUBSCRIBERS    ="Pelvibex.FMQ.Services.TemporaryPassiveStateOfSubscribers";
    public static final String LOGGER_PURGE_DELIVERED_PERSISTENT_MESSAGES       ="Pelvibex.FMQ.Services.PurgeDeliveredPersistentMessages";
    public static final String LOGGER_DISPATCHER                                ="Pelvibex.FMQ.Services.Dispatcher";
    public static final String LOGGER_REALM                                     ="Pelvibex.FMQ.Services.Realm";
    public static final String LOGGER_SNOOPER                                   ="Pelvibex.FMQ.Services.Snooper";
    public static final String LOGGER_TEMPORARY_PSI                                   ="Pelvibex.FMQ.Services.TemporaryPsi";
    /**
     * In the service-level group, the names from LOGGER_FMQ_ADMIN_SERVICES to
     * LOGGER_FMQ_STARTUP_SERVICES each add one segment under Services. The field name and the
     * string segment do not always match word for word, so look up a logger by the string value,
     * not by the field name.
     */
    public static final String LOGGER_FMQ_ADMIN_SERVICES                        ="Pelvibex.FMQ.Services.FmqAdminServices";
    public static final String LOGGER_FMQ_CONNECTION_MANAGER_SERVICES           ="Pelvibex.FMQ.Services.FmqConnectionManagerServices";
    public static final String LOGGER_FMQ_MEMORY_MANAGER_SERVICES               ="Pelvibex.FMQ.Services.FmqMemoryManagerServices";
    public static final String LOGGER_FMQ_LOG_MANAGER_SERVICES                  ="Pelvibex.FMQ.Services.FmqLogManagerServices";
    public static final String LOGGER_FMQ_SNOOPER_MANAGER_SERVICES              ="Pelvibex.FMQ.Services.SnooperManagerServices";
    public static final String LOGGER_FMQ_POINT_TO_POINT_SERVICES               ="Pelvibex.FMQ.Services.FmqPointToPointServices";
    public static final String LOGGER_FMQ_PUBLISH_SUBSCRIBE_SERVICES			="Pelvibex.FMQ.Services.FmqPublishSubscribeServices";
    public static final String LOGGER_FMQ_LICENSE_MANAGER_SERVICES              ="Pelvibex.FMQ.Services.FmqLicenseManagerServices";
    public static final String LOGGER_FMQ_PINGER_SERVICES				        ="Pelvibex.FMQ.Services.FmqPingerServices";
    public static final String LOGGER_FMQ_NAMING_MANAGER_SERVICES               ="Pelvibex.FMQ.Services.FmqNamingManagerServices";
    public static final String LOGGER_FMQ_SHUTDOWN_SERVICES                     ="Pelvibex.FMQ.Services.FmqShutdownServices";
    public static final String LOGGER_FMQ_THREAD_MANAGER_SERVICES               ="Pelvibex.FMQ.Services.FmqThreadManagerServices";
    public static final String LOGGER_FMQ_DISPATCHER_SERVICES                   ="Pelvibex.FMQ.Services.FmqDispatcherServices";
    public static final String LOGGER_FMQ_STARTUP_SERVICES                      ="Pelvibex.FMQ.Services.FmqStartupServices";
    public static final String LOGGER_CBR                                       ="Pelvibex.FMQ.Services.Cbr";
    public static final String LOGGER_XPUBSUB                                   ="Pelvibex.FMQ.Services.XPubsub";
    public static final String LOGGER_REALM_PRINCIPAL_CACHE                     ="Pelvibex.FMQ.Services.RealmPrincipalCache";
    public static final String LOGGER_MESSAGE_SIZE                              ="Pelvibex.FMQ.Services.MessageSize";
    public static final String LOGGER_ExMessage                              = "Pelvibex.FMQ.Services.ExMessage";
    public static final String LOGGER_HTTP                                      ="Pelvibex.FMQ.Services.Http";

    /**
     * The persistence-related names (Rdbms, RdbmsReconnect, the JDBC pool and Xa) are separate
     * flat siblings, so none of them is a parent of another.
     */
    public static final String LOGGER_RDBMS                                     ="Pelvibex.FMQ.Services.Rdbms";
    public static final String LOGGER_RDBMS_RECONNECT                           ="Pelvibex.FMQ.Services.RdbmsReconnect";
    public static final String LOGGER_JDBC_CONNECTION_POOL                      ="Pelvibex.FMQ.Services.JdbcCconnectionPool";
    public static final String LOGGER_XA                                        ="Pelvibex.FMQ.Services.Xa";
    public static final String LOGGER_Expiration                                = "Pelvibex.FMQ.Services.Expiration";
    public static final String LOGGER_MEMORY_MANAGER = "Pelvibex.FMQ.Services.MemoryManager";
    public static final String LOGGER_OBJECT_MANAGER = "Pelvibex.FMQ.Services.ObjectManager";
    public static final String LOGGER_STUB_MANAGER = "Pelvibex.FMQ.Services.StubManager";
    public static final String LOGGER_CONNECTION_CONSUMER = "Pelvibex.FMQ.Services.ConnectionConsumer";
    // slow down of publisher logs goes here
    public static final String LOGGER_PUBSUB_SLOWDOWN ="Pelvibex.FMQ.Services.PubSubSlowdown";

    /**
     * The name for RuntimeMBean is kept separate from the "Jmx" subtree declared further down,
     * which begins "Pelvibex.FMQ.Services.Jmx".
     */
    public static final String LOGGER_RUNTIME_MBEAN = "Pelvibex.FMQ.Services.RuntimeMBean";

    public static final String LOGGER_SECURITY = "Pelvibex.FMQ.Services.Security";

    /**
     * These three handle and cleaner names are plain literals directly under Services.
     */
    public static final String LOGGER_EX_QCONNECTION_CONSUMER_HANDLE="Pelvibex.FMQ.Services.ExQConnectionConsumerHandle";
    public static final String LOGGER_EX_QRECEIVER_HANDLE="Pelvibex.FMQ.Services.ExQReceiverHandle";
    public static final String LOGGER_EX_QUEUE_CLEANER="Pelvibex.FMQ.Services.ExQueueCleaner";
    public static final String LOGGER_CONNECTION_HANDLE="Pelvibex.FMQ.Services.ConnectionHandle";
    /**
     * The HA names are flat under Services, with one exception: LOGGER_HA_SM nests one level lower
     * as "Pelvibex.FMQ.Services.HAService.StubManager", below LOGGER_HA_SHARED_SERVICE. It is a
     * different node from LOGGER_STUB_MANAGER, which is "Pelvibex.FMQ.Services.StubManager".
     */
    public static final String LOGGER_HA="Pelvibex.FMQ.Services.Ha";
    public static final String LOGGER_HA_CM="Pelvibex.FMQ.Services.HAConnectionManager";
    public static final String LOGGER_HA_NM="Pelvibex.FMQ.Services.HANamingManager";
    public static final String LOGGER_HA_REALM="Pelvibex.FMQ.Services.HARealmManager";
    public static final String LOGGER_HA_REPLICATION_SERVICE="Pelvibex.FMQ.Services.ReplicationService";
    public static final String LOGGER_HA_QUEUE_REPLICATION_SERVICE="Pelvibex.FMQ.Services.QueueReplicationService";
    public static final String LOGGER_HA_TOPIC_REPLICATION_SERVICE="Pelvibex.FMQ.Services.TopicReplicationService";
    public static final String LOGGER_HA_SHARED_SERVICE="Pelvibex.FMQ.Services.HAService";
    /**
     * LOGGER_HA_SM's literal repeats LOGGER_HA_SHARED_SERVICE's text, so renaming that parent does
     * not carry this child along.
     */
    public static final String LOGGER_HA_SM="Pelvibex.FMQ.Services.HAService.StubManager";
    public static final String LOGGER_CONNECTOR_SERVER="Pelvibex.FMQ.Services.ConnectorServer";
    public static final String LOGGER_JMX_NOTIF_LISTENER="Pelvibex.FMQ.Services.JmxNotifListener";

    /**
     * The Dmq, route manager and client log manager names are single-segment siblings under
     * Services.
     */
    public static final String LOGGER_DMQ="Pelvibex.FMQ.Services.Dmq";
    public static final String LOGGER_ROUTE_MANAGER_SERVICE="Pelvibex.FMQ.Services.RouteManagerService";
    public static final String LOGGER_CLIENT_LOG_MANAGER="Pelvibex.FMQ.Services.ClientLogManager";

    //To be used by Data Corruption monitor
    public static final String LOGGER_DATA_CORRUPTION="Pelvibex.FMQ.Services.Operations";

    //To be used by Ping Listener
    public static final String LOGGER_PING="Pelvibex.FMQ.Services.Ping";

    //To be used by itt.Lookup
    public static final String LOGGER_LOOKUP="Pelvibex.FMQ.Services.Lookup";
    
    // Loggers used by Topic Subsystem
	
	
    public static final String LOGGER_PUBSUB              			= "Pelvibex.FMQ.Services.Topics";
    /**
     * LOGGER_PUBSUB above is the Topics root, and each of these literals adds one segment to its
     * text. The concatenated names below it rely on LOGGER_TC and LOGGER_TS being declared first.
     */
    public static final String LOGGER_HT					        = "Pelvibex.FMQ.Services.Topics.Ht";
    public static final String LOGGER_TCF                 		    = "Pelvibex.FMQ.Services.Topics.Tcf";
    public static final String LOGGER_TC                  		    = "Pelvibex.FMQ.Services.Topics.Connection";
    /**
     * LOGGER_TC + ".Events" folds to "Pelvibex.FMQ.Services.Topics.Connection.Events". The
     * Closure, Operations and ConConsumer children are built the same way, one level under the
     * connection logger.
     */
    public static final String LOGGER_TC_EVENTS 		  			= LOGGER_TC + ".Events";
    public static final String LOGGER_TC_CLOSURE		  			= LOGGER_TC + ".Closure";
    public static final String LOGGER_TC_OPERATIONS               = LOGGER_TC + ".Operations";
    public static final String LOGGER_TC_CON_CONSUMER 		    = LOGGER_TC + ".ConConsumer";
    /**
     * This name is two concatenations deep: LOGGER_TC_CON_CONSUMER is LOGGER_TC + ".ConConsumer",
     * and appending ".Manager" gives
     * "Pelvibex.FMQ.Services.Topics.Connection.ConConsumer.Manager". LOGGER_TC_CON_CONSUMER_MAP
     * likewise ends in ".ConConsumer.IndexMap".
     */
    public static final String LOGGER_TC_CON_CONSUMER_MGR 	 	= LOGGER_TC_CON_CONSUMER + ".Manager";
    public static final String LOGGER_TC_CON_CONSUMER_MAP 	 	= LOGGER_TC_CON_CONSUMER + ".IndexMap";
    public static final String LOGGER_TS                 		    = "Pelvibex.FMQ.Services.Topics.Session";
    /**
     * LOGGER_TS_COMMIT resolves to "Pelvibex.FMQ.Services.Topics.Session.Commit". It is a
     * different node from LOGGER_TOPIC_MSG_COMMIT further down, which ends in ".MsgFlow.Commit".
     */
    public static final String LOGGER_TS_COMMIT                 = LOGGER_TS + ".Commit"; 
    public static final String LOGGER_TOPIC_PUBLISHER             =  "Pelvibex.FMQ.Services.Topics.Publisher";
    public static final String LOGGER_TOPIC_MSG_FLOW    	      = "Pelvibex.FMQ.Services.Topics.MsgFlow";
    /**
     * The message-flow children each add one segment to LOGGER_TOPIC_MSG_FLOW; for example,
     * LOGGER_TOPIC_MSG_PUBLISH resolves to "Pelvibex.FMQ.Services.Topics.MsgFlow.Publish".
     * LOGGER_TOPIC_MSG ends in ".Message", which is a different node from the queue message
     * logger.
     */
    public static final String LOGGER_TOPIC_MSG_PUBLISH           = LOGGER_TOPIC_MSG_FLOW + ".Publish";
    public static final String LOGGER_TOPIC_MSG_RECEIVE           = LOGGER_TOPIC_MSG_FLOW + ".Receive";
    public static final String LOGGER_TOPIC_MSG     		      = LOGGER_TOPIC_MSG_FLOW + ".Message";
    public static final String LOGGER_TOPIC_MSG_COMMIT            = LOGGER_TOPIC_MSG_FLOW + ".Commit";
        
    // loggers used by PelvibexForEvents

    public static final String LOGGER_EVENTS                      = "Pelvibex.FMQ.Services.Events";
    /**
     * LOGGER_EVENTS above is the Events root. These children are full literals that repeat its
     * text, so they stay nested only while their prefix matches LOGGER_EVENTS exactly.
     */
    public static final String LOGGER_EVENTS_TOPIC                = "Pelvibex.FMQ.Services.Events.Topic";
    public static final String LOGGER_EVENTS_TCF                  = "Pelvibex.FMQ.Services.Events.Tcf";
    public static final String LOGGER_EVENTS_TOPIC_CONNECTION     = "Pelvibex.FMQ.Services.Events.TopicConnection";
    public static final String LOGGER_EVENTS_TOPIC_SUBSCRIBER     = "Pelvibex.FMQ.Services.Events.TopicSubscriber";
    public static final String LOGGER_EVENTS_TOPIC_PUBLISHER      = "Pelvibex.FMQ.Services.Events.TopicPublisher";
    public static final String LOGGER_EVENTS_QUEUE                = "Pelvibex.FMQ.Services.Events.Queue";
    public static final String LOGGER_EVENTS_QCF                  = "Pelvibex.FMQ.Services.Events.Qcf";
    public static final String LOGGER_EVENTS_QUEUE_CONNECTION     = "Pelvibex.FMQ.Services.Events.QueueConnection";
    public static final String LOGGER_EVENTS_QUEUE_RECEIVER       = "Pelvibex.FMQ.Services.Events.QueueReceiver";
    public static final String LOGGER_EVENTS_QUEUE_SENDER         = "Pelvibex.FMQ.Services.Events.QueueSender";

    //loggers used by JMX Server
    public static final String LOGGER_JMX = "Pelvibex.FMQ.Services.Jmx";
    /**
     * The JMX children are literals one segment under LOGGER_JMX: Operations, Listeners and
     * Attributes. Here the field LOGGER_JMX_ATTRIBUTE maps to the plural segment "Attributes".
     */
    public static final String LOGGER_JMX_OPERATIONS = "Pelvibex.FMQ.Services.Jmx.Operations";
    public static final String LOGGER_JMX_LISTENERS = "Pelvibex.FMQ.Services.Jmx.Listeners";
    public static final String LOGGER_JMX_ATTRIBUTE = "Pelvibex.FMQ.Services.Jmx.Attributes";
    
    // Loggers used by Queue Sub-system
    public static final String LOGGER_PTP        			      ="Pelvibex.FMQ.Services.Queues";
    /**
     * LOGGER_PTP above is the Queues root, and every name from here to the end is concatenated
     * from it, so changing LOGGER_PTP moves the whole branch. LOGGER_QUEUE_PUSH resolves to
     * "Pelvibex.FMQ.Services.Queues.Push".
     */
    public static final String LOGGER_QUEUE_PUSH 			      = LOGGER_PTP + ".Push";
    /**
     * This name nests under Push rather than directly under Queues, resolving to
     * "Pelvibex.FMQ.Services.Queues.Push.Message". It must stay below LOGGER_QUEUE_PUSH, because
     * it refers to that field by simple name.
     */
    public static final String LOGGER_QUEUE_MSG  			      = LOGGER_QUEUE_PUSH  + ".Message";
    public static final String LOGGER_QUEUE_POP 			      = LOGGER_PTP + ".Pop";
    /**
     * Commit, Rollback and Browse are direct children of Queues, for example
     * "Pelvibex.FMQ.Services.Queues.Commit". They are distinct from the flat PtpCommit and
     * PtpRollback names declared earlier.
     */
    public static final String LOGGER_QUEUE_COMMIT			      = LOGGER_PTP + ".Commit";
    public static final String LOGGER_QUEUE_ROLLBACK			  = LOGGER_PTP + ".Rollback";
    public static final String LOGGER_QUEUE_BROWSE				  = LOGGER_PTP + ".Browse";
    
}
