/*
 * Turns a flat array of alternating option names and values into typed settings with defaults, and
 * builds a JNDI InitialContext from them. The array constructor stores each pair under a
 * lower-cased, trimmed key, then runs load, checkDefault and validate in that order; subclasses
 * can override these hooks to add their own options and checks. Several name getters join or split
 * the connection factory name on a double underscore. The instance context is built once from the
 * getters and reused by lookupObject.
 */
package pelvibex.esb.util;

import com.pelvibex.util.StringUtil;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class CommandLineParams
{
    // contains the key-value pairs
    protected Hashtable parameters = null;

    // TRANSPORT_PROTOCOL_KEY variable
    private static final String TRANSPORT_PROTOCOL_KEY = "TransportProtocol";

    // SECURITY_MANAGER_KEY variable
    private static final String SECURITY_MANAGER_KEY = "SecurityManager";


    // BACKUP_CONNECT_URLS_KEY variable
    private static final String BACKUP_CONNECT_URLS_KEY = "BackupConnectURLs";

    /**
     * These initializers only matter for the no-argument constructor, which skips load; load
     * reassigns each of these settings with the same defaults.
     */
    protected String m_url = "http://localhost:1856";
    protected String m_backupURL = "http://localhost:1856";

    protected String m_userName = "anonymous";

    protected String m_password = "anonymous";

    protected String m_connFactory = "primaryTCF";

    protected String m_eventProcName = ESBConstants.EVENT_PROC_NAME_DEF;

    protected String m_compInstanceName = ESBConstants.COMP_INSTANCE_NAME_DEF;


    protected String m_eventsTopic = ESBConstants.EVENTS_TOPIC_DEF;

    protected String m_configFilePath = ESBConstants.CONFIG_FILE_PATH_DEF;


    protected String m_securityProtocol = ESBConstants.SECURITY_PROTOCOL_DEF;

    protected String m_securityManager = ESBConstants.SECURITY_MANAGER_DEF;

    protected String m_transportProtocol = "TCP";

    protected String m_componentRepoPath = ESBConstants.COMPONENT_REPO_PATH_DEF;

    protected int m_iMaxThreads = 1;
    protected int m_iMinThreads = 1;
    protected int m_iMaxJobs = 1;

    // by default it is to be non-multi threaded
    protected boolean m_bIsMultiThreaded = false;

    // by default it is to be transacted
    protected boolean m_bIsTransactedSession = true;

    protected boolean m_bIsInMemory = false;
    /**
     * Filled by the instance createInitialContext and null until its first successful call.
     */
    protected InitialContext m_initialContext = null;

    public CommandLineParams() {
        parameters = new Hashtable();
    }


    public CommandLineParams(String[] args) throws Exception {
        parameters = new Hashtable();
        // loop through the arguments and fill in parameters
        for (int i = 0; (i + 1) < args.length; i += 2) {
            parameters.put(args[i].toLowerCase().trim(), args[i + 1]);
        }
        // now do a post processing , set fields also check for non specified
        // and take default values
        load();
        // checkDefault runs after load so it sees the parsed values, and validate runs last so it
        // checks the final ones; a NumberFormatException from load or any exception from the hooks
        // escapes the constructor.
        checkDefault();
        // do some validation
        validate();
    }

    /**
     * Returns null for null params; otherwise always puts principal, credentials, provider URL,
     * backup URLs and the Pelvibex naming factory, while the three optional entries below are
     * added only when StringUtil reports them non-empty.
     */
    public static InitialContext createInitialContext(CommandLineParams params) throws NamingException {
        if( params == null )
            return null;

        Hashtable env = new Hashtable();
        env.put(Context.SECURITY_PRINCIPAL, params.getUsername());
        env.put(BACKUP_CONNECT_URLS_KEY, params.getBackupURL());
        env.put(Context.SECURITY_CREDENTIALS, params.getPassword());
        env.put(Context.PROVIDER_URL, params.getURL());
        env.put(Context.INITIAL_CONTEXT_FACTORY, "pelvibex.jms.runtime.naming.PelvibexInitialContextFactory");

        // check for the security protocol
        // if it is not empty then put a env variable for this
        if (!StringUtil.isEmpty(params.getSecurityProtocol())) {
            env.put(Context.SECURITY_PROTOCOL, params.getSecurityProtocol());
        }

        // check for the security manager
        // if it is not empty then put a env variable for this
        if (!StringUtil.isEmpty(params.getSecurityManager())) {
            env.put(SECURITY_MANAGER_KEY, params.getSecurityManager());
        }

        // check for the transport protocol
        // if it is not empty then put a env variable for this
        if (!StringUtil.isEmpty(params.getTransportProtocol())) {
            env.put(TRANSPORT_PROTOCOL_KEY, params.getTransportProtocol());
        }

        // Each call builds a new context; the instance overload is the one that caches.
        return new InitialContext(env);
    }

    public String getUsername() {
        return m_userName;
    }

    public String getPassword() {
        return m_password;
    }

    public String getConnFactory() {
        return m_connFactory;
    }

    public String getURL() {
        return m_url;
    }

    public String getBackupURL() {
        return m_backupURL;
    }

    public String getConfigFilePath() {
        return m_configFilePath;
    }

    public String getComponentRepoPath() {
        return m_componentRepoPath;
    }

    public String getEventsTopic() {
        return m_eventsTopic;
    }


    /**
     * With the default factory this gives "primaryTCF__RUNTIMEARGS"; the two port object names
     * below follow the same pattern with their own suffix.
     */
    public String getConfigName() {
        return (m_connFactory != null)?(m_connFactory + "__" + "RUNTIMEARGS"):null;
    }

    public String getServiceGUID() {
        // getParameter lower-cases the key, so this finds the value stored under "-serviceguid"
        // whatever case was typed on the command line.
        return (String) getParameter("-serviceGUID");
    }

    public String getInputPortsObjectName() {
        return (m_connFactory != null)?(m_connFactory + "__" + "INPUT_PORTS"):null;
    }

    public String getOutputPortsObjectName() {
        return (m_connFactory != null)?(m_connFactory + "__" + "OUTPUT_PORTS"):null;
    }

    /**
     * A set or defaulted process name wins; only when it is null is the factory name split at the
     * first "__", e.g. "app__svc" gives "app", and a name without "__" gives null.
     */
    public String getAppInstName() {
        if (m_eventProcName != null)
            return m_eventProcName;

        return (m_connFactory != null && m_connFactory.indexOf("__") != -1) ?
                m_connFactory.substring(0, m_connFactory.indexOf("__")) : null;
    }

    /**
     * Same fallback as getAppInstName but keeps the part after the first "__", so "app__svc__x"
     * gives "svc__x".
     */
    public String getServInstName() {
        if (m_compInstanceName != null)
            return m_compInstanceName;

        return (m_connFactory != null &&
                m_connFactory.indexOf("__") != -1) ? m_connFactory.substring(m_connFactory.indexOf("__") + "__".length()) : null;
    }


    public int getMaxThreads() {
        return m_iMaxThreads;
    }

    public int getMinThreads() {
        return m_iMinThreads;
    }

    public int getMaxJobs() {
        return m_iMaxJobs;
    }

    public boolean getIsTransactedSession() {
        return m_bIsTransactedSession;
    }

    public boolean getIsMultiThreaded() {
        return m_bIsMultiThreaded;
    }

    public boolean getIsInMemory() {
        return m_bIsInMemory;
    }


    /**
     * Getter for the security protocol
     */
    public String getSecurityProtocol() {
        return m_securityProtocol;
    }

    /**
     * Getter for the Security Manager
     *
     * @return Returns the securityManager.
     */
    public String getSecurityManager() {
        return m_securityManager;
    }


    /**
     * Getter for the transport protocol
     *
     * @return Returns the transportProtocol
     */
    public String getTransportProtocol() {
        return m_transportProtocol;
    }

    /**
     * Normalises the key the way the constructor stored it, so the key must not be null.
     */
    public Object getParameter(String key) {
        return parameters.get(key.toLowerCase().trim());
    }

    /**
     * method which Component should implement and which handles the command line parameters
     * after they are loaded by <CODE>load</CODE>
     * and before the <CODE>validate</CODE>
     * should all the last minute defaults here
     */
    protected void checkDefault() {
    }

    /**
     * implementors should load all the paramters
     */
    protected void load() throws Exception {
        // Each option falls back to the same default as its field when absent; values are used
        // exactly as given, without trimming.
        Object value = null;

        value = parameters.get("-username");
        m_userName = (value != null) ? (String) value : "anonymous";

        value = parameters.get("-url");
        m_url = (value != null) ? (String) value : "http://localhost:1856";

        value = parameters.get("-backupurl");
        m_backupURL = (value != null) ? (String) value : "http://localhost:1856";

        value = parameters.get("-password");
        m_password = (value != null) ? (String) value : "anonymous";

        value = parameters.get("-connfactory");
        m_connFactory = (value != null) ? (String) value : "primaryTCF";

        value = parameters.get("-eventprocessname");
        m_eventProcName = (value != null) ? (String) value : ESBConstants.EVENT_PROC_NAME_DEF;

        value = parameters.get("-instancename");
        m_compInstanceName = (value != null) ? (String) value : ESBConstants.COMP_INSTANCE_NAME_DEF;

        value = parameters.get("-eventstopic");
        m_eventsTopic = (value != null) ? (String) value : ESBConstants.EVENTS_TOPIC_DEF;

        value = parameters.get("-securityprotocol");
        m_securityProtocol = (value != null) ? (String) value : ESBConstants.SECURITY_PROTOCOL_DEF;

        value = parameters.get("-securitymanager");
        m_securityManager = (value != null) ? (String) value : ESBConstants.SECURITY_MANAGER_DEF;

        value = parameters.get("-transportprotocol");
        m_transportProtocol = (value != null) ? (String) value : "TCP";

        value = parameters.get("-componentrepopath");
        m_componentRepoPath = (value != null) ? (String) value : ESBConstants.COMPONENT_REPO_PATH_DEF;

        value = parameters.get("-configfile");
        m_configFilePath = (value != null) ? (String) value : ESBConstants.CONFIG_FILE_PATH_DEF;

        // keys are stored lower-cased
        value = (String) parameters.get("-maxthreads");
        // A non-numeric value such as "two" makes Integer.parseInt throw NumberFormatException,
        // which stops load and leaves the remaining settings at their previous values.
        m_iMaxThreads = (value != null) ? Integer.parseInt((String) value) : 1;

        value = (String) parameters.get("-minthreads");
        m_iMinThreads = (value != null) ? Integer.parseInt((String) value) : 1;

        value = (String) parameters.get("-maxjobs");
        m_iMaxJobs = (value != null) ? Integer.parseInt((String) value) : 1;

        value = (String) parameters.get("-istransacted");
        // Boolean.valueOf is true only for "true" in any case, so "-istransacted yes" turns
        // transactions off rather than keeping the true default.
        m_bIsTransactedSession = (value != null) ? Boolean.valueOf((String) value).booleanValue() :
                true;

        value = (String) parameters.get("-ismultithreaded");
        m_bIsMultiThreaded = (value != null) ? Boolean.valueOf((String) value).booleanValue() : false;

        value = (String) parameters.get("-isinmemory");
        m_bIsInMemory = (value != null) ? Boolean.valueOf((String) value).booleanValue() : false;
    }


    /**
     * implementors should validate the parameters
     */
    protected void validate() throws Exception {
    }

    /**
     * gets the userdefined initial context
     * @return InitialContext
     * @throws NamingException
     */
    public InitialContext createInitialContext() throws NamingException {
        // Caches the first context built; if creation throws, the field stays null and the next
        // call tries again.
        if( m_initialContext == null ) {
            m_initialContext = createInitialContext(this);
        }

        return m_initialContext;
    }
    
    public Object lookupObject(String name) throws NamingException
    {
    	// Every lookup goes through the cached context, creating it on first use.
    	return createInitialContext().lookup(name);
    }

}
