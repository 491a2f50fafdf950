/*
 * Describes one MBeanServer operation as a numeric method id, the argument array for that
 * operation and an optional delegation subject. RequestMessage binds it to a connection and stamps
 * a fresh message id. The public constants name the method ids a request can select.
 */
package pelvibex.jmx.connector.message;

import javax.security.auth.Subject;

public class MBeanServerRequestMessage extends RequestMessage
{
    public static final int ADD_NOTIFICATION_LISTENER = 1;
    public static final int ADD_NOTIFICATION_LISTENER_OBJECTNAME = 2;
    public static final int CREATE_MBEAN = 3;
    public static final int CREATE_MBEAN_PARAMS = 4;
    public static final int CREATE_MBEAN_LOADER = 5;
    public static final int CREATE_MBEAN_LOADER_PARAMS = 6;
    public static final int GET_ATTRIBUTE = 7;
    public static final int GET_ATTRIBUTES = 8;
    public static final int GET_DEFAULT_DOMAIN = 9;
    public static final int GET_DOMAINS = 10;
    public static final int GET_MBEAN_COUNT = 11;
    public static final int GET_MBEAN_INFO = 12;
    public static final int GET_OBJECT_INSTANCE = 13;
    public static final int INVOKE = 14;
    public static final int IS_INSTANCE_OF = 15;
    public static final int IS_REGISTERED = 16;
    public static final int QUERY_MBEANS = 17;
    public static final int QUERY_NAMES = 18;
    public static final int REMOVE_NOTIFICATION_LISTENER = 19;
    public static final int REMOVE_NOTIFICATION_LISTENER_OBJECTNAME = 21;
    public static final int REMOVE_NOTIFICATION_LISTENER_OBJECTNAME_FILTER_HANDBACK = 22;
    public static final int SET_ATTRIBUTE = 23;
    public static final int SET_ATTRIBUTES = 24;
    public static final int UNREGISTER_MBEAN = 25;
    /**
     * A shared zero-length array stands in for null, so getParams never returns null; sharing it
     * is harmless because it has no elements to change.
     */
    private static final Object[] EMPTY_PARAMS = new Object[0];
	private final int methodId;
	private final Object[] params;
	/**
	 * May be null; it names the subject on whose behalf the operation is asked, as in JMX
	 * delegation.
	 */
	private final Subject delegationSubject;

	public MBeanServerRequestMessage(String connectionId, int methodId, Object[] params, Subject delegationSubject)
	{
		super(connectionId);
		this.methodId = methodId;
		// Example: new MBeanServerRequestMessage(id, GET_DOMAINS, null, null) stores EMPTY_PARAMS,
		// so getParams().length is 0.
		this.params = ((params == null) ? EMPTY_PARAMS : params);
		this.delegationSubject = delegationSubject;
	}

	public int getMethodId()
	{
		return methodId;
	}

	public Object[] getParams()
	{
		// Returns the stored array itself, so a caller's changes to it show in this message.
		return params;
	}

	public Subject getDelegationSubject()
	{
		return delegationSubject;
	}
}
