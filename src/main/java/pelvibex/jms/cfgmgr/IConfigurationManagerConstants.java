/*
 * Holds string names used by the configuration manager: short type names such as "topic", "queue"
 * and "log", the JMX domain and ObjectName of the config manager service, the XML root element
 * name and the default domain prefix.
 */
package pelvibex.jms.cfgmgr;

/**
 * Named like an interface but declared as a class; every member is a static constant.
 */
public class IConfigurationManagerConstants {
    public static final String DEFAULT_PROFILE = "default";
    public static final String TOPIC = "topic";
	public static final String QUEUE = "queue";
    public static final String LOG = "log";
	public static final String THREAD = "thread";
    public static final String JOB = "job";
    public static final String NAMING = "naming";
    public static final String ACL = "acl";
    public static final String PRINCIPAL = "principal";
    public static final String LICENSE = "license";
	public static final String SOCKET_READ_HANDLER = "socketReadHandler";
	public static final String DB = "db";
	public static final String DBM = "dbm";
    public static final String GMSTOPIC = "GMSTopic";
    public static final String GMSQUEUE = "GMSQueue";
    public static final String GMS_MANAGER = "TGMSManager";

    public static final String CONFIG_DOMAIN = "pelvibex.jms.config";
    /**
     * JMX ObjectName form domain:key=value, with domain "pelvibex.jms" and key "service".
     */
    public static final String CONFIG_MANAGER_OBJECTNAME = "pelvibex.jms:service=ConfigManager";
    public static final String ROOT_ELEMENT ="CONTAINER";
    /**
     * Same string FmqContainer passes as its display name.
     */
    public static final String DEFAULT_DOMAIN_PREFIX = "PelvibexMQ";
}
