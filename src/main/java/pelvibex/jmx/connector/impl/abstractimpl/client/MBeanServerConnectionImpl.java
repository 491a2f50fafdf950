/*
 * Implements the remote MBeanServerConnection on top of a client connection. Each method packs its
 * arguments into an Object array and hands it, with a method constant, to request. Arguments of
 * arbitrary class (parameters, filters, attributes, query expressions, handbacks) first go through
 * the ObjectReaderWriter, while names, strings and signatures travel as they are. Each public
 * method rethrows the exception types named in its multi-catch unchanged and turns any other
 * checked exception into an IOException through unexpected. Adding a listener given as a
 * NotificationListener registers it on the server, which returns an id, and records it under that
 * id in the NotificationDispatcher; removing one consults the dispatcher before the server.
 */
package pelvibex.jmx.connector.impl.abstractimpl.client;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jmx.connector.impl.IClientConnection;
import pelvibex.jmx.connector.impl.abstractimpl.ListenerInfo;
import pelvibex.jmx.connector.impl.abstractimpl.ObjectReaderWriter;
import pelvibex.jmx.connector.impl.abstractimpl.client.config.ClientConfiguration;
import pelvibex.jmx.connector.message.MBeanServerRequestMessage;
import pelvibex.jmx.connector.message.MBeanServerResponseMessage;

import java.io.IOException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.security.auth.Subject;

/**
 * Sends each MBeanServerConnection call as an MBeanServerRequestMessage and
 * returns the result of the response, or throws the exception it carries.
 */
class MBeanServerConnectionImpl implements MBeanServerConnection
{
    /**
     * Carries each request and supplies the connection id placed in every message.
     */
    private IClientConnection m_connection;
    /**
     * Holds the local records of listeners added through this object, keyed by the id the server
     * returned.
     */
    private NotificationDispatcher m_dispatcher;
    /**
     * Null when built by the Subject constructor; when set, request calls checkConnected on it
     * before each send.
     */
    private Connector m_connector;
    /**
     * Supplies the response wait timeout used for every request.
     */
    private ClientConfiguration m_config;
    /**
     * Wraps outgoing arguments through writeObject and decodes results through readObject with
     * m_classLoader.
     */
    private ObjectReaderWriter m_rw;
    private ClassLoader m_classLoader;
    /**
     * Sent with every request and stored in each ListenerInfo; the connector-bound constructor
     * leaves it null.
     */
    private Subject m_subject;
    /**
     * Volatile so a terminate from another thread is seen by the next request without locking.
     */
    private volatile boolean m_bTerminated;

    /**
     * Delegates with a null Subject and then sets the connector, so only instances built here
     * perform the connection check in request.
     */
    MBeanServerConnectionImpl(IClientConnection connection, NotificationDispatcher dispatcher, Connector connector,
                              ClientConfiguration config, ObjectReaderWriter rw, ClassLoader classLoader)
    {
        this(connection, dispatcher, config, rw, classLoader, null);
        m_connector = connector;
    }

    /**
     * Leaves m_connector null, so request relies on m_bTerminated alone.
     */
    MBeanServerConnectionImpl(IClientConnection connection, NotificationDispatcher dispatcher,
                              ClientConfiguration config, ObjectReaderWriter rw, ClassLoader classLoader, Subject subject)
    {
        m_connection = connection;
        m_dispatcher = dispatcher;
        m_config = config;
        m_rw = rw;
        m_classLoader = classLoader;
        m_subject = subject;
    }

    /**
     * Only raises the flag; m_connection is not closed, and requests already past the check in
     * request are not stopped.
     */
    void terminate()
    {
        m_bTerminated = true;
    }

    /**
     * Pattern used by the methods below: the multi-catch lets the listed types through unchanged,
     * so callers see the exception the server returned, and the second catch turns any other
     * checked exception into an IOException whose cause is the original.
     */
    public ObjectInstance createMBean(String className, ObjectName name)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, IOException
    {
        try
        {
            return (ObjectInstance) request(MBeanServerRequestMessage.CREATE_MBEAN, new Object[]{className, name});
        }
        catch (ReflectionException | InstanceAlreadyExistsException | MBeanException | NotCompliantMBeanException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException
    {
        try
        {
            return (ObjectInstance) request(MBeanServerRequestMessage.CREATE_MBEAN_LOADER, new Object[]{className, name, loaderName});
        }
        catch (ReflectionException | InstanceAlreadyExistsException | MBeanException | NotCompliantMBeanException | InstanceNotFoundException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, IOException
    {
        try
        {
            // params is wrapped by writeObject because its elements may be of any class, unlike
            // className, name and signature.
            return (ObjectInstance) request(MBeanServerRequestMessage.CREATE_MBEAN_PARAMS, new Object[]{className, name, m_rw.writeObject(params), signature});
        }
        catch (ReflectionException | InstanceAlreadyExistsException | MBeanException | NotCompliantMBeanException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException
    {
        try
        {
            // Array layout for this constant: class name, name, loader name, wrapped params,
            // signature.
            return (ObjectInstance) request(MBeanServerRequestMessage.CREATE_MBEAN_LOADER_PARAMS, new Object[]{className, name, loaderName, m_rw.writeObject(params), signature});
        }
        catch (ReflectionException | InstanceAlreadyExistsException | MBeanException | NotCompliantMBeanException | InstanceNotFoundException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException, IOException
    {
        try
        {
            // The reply value is ignored; only an exception result has any effect.
            request(MBeanServerRequestMessage.UNREGISTER_MBEAN, new Object[]{name});
        }
        catch (InstanceNotFoundException | MBeanRegistrationException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    /**
     * requestInstance lets through exactly the checked types this signature declares,
     * InstanceNotFoundException and IOException.
     */
    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException, IOException
    {
        return (ObjectInstance) requestInstance(MBeanServerRequestMessage.GET_OBJECT_INSTANCE, new Object[]{name});
    }

    public Set queryMBeans(ObjectName name, QueryExp query) throws IOException
    {
        // Only the query expression is wrapped; the returned set is whatever readObject produced.
        return (Set) requestIO(MBeanServerRequestMessage.QUERY_MBEANS, new Object[]{name, m_rw.writeObject(query)});
    }

    public Set queryNames(ObjectName name, QueryExp query) throws IOException
    {
        return (Set) requestIO(MBeanServerRequestMessage.QUERY_NAMES, new Object[]{name, m_rw.writeObject(query)});
    }

    public boolean isRegistered(ObjectName name) throws IOException
    {
        return ((Boolean) requestIO(MBeanServerRequestMessage.IS_REGISTERED, new Object[]{name})).booleanValue();
    }

    public Integer getMBeanCount() throws IOException
    {
        // No arguments, so params is null rather than an empty array.
        return (Integer) requestIO(MBeanServerRequestMessage.GET_MBEAN_COUNT, null);
    }

    public Object getAttribute(ObjectName name, String attribute)
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException
    {
        try
        {
            return request(MBeanServerRequestMessage.GET_ATTRIBUTE, new Object[]{name, attribute});
        }
        catch (MBeanException | AttributeNotFoundException | InstanceNotFoundException | ReflectionException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException, IOException
    {
        try
        {
            // attributes is a String array, so it is sent without wrapping.
            return (AttributeList) request(MBeanServerRequestMessage.GET_ATTRIBUTES, new Object[]{name, attributes});
        }
        catch (InstanceNotFoundException | ReflectionException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public void setAttribute(ObjectName name, Attribute attribute)
            throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException, IOException
    {
        try
        {
            // The Attribute is wrapped because its value may be of any class.
            request(MBeanServerRequestMessage.SET_ATTRIBUTE, new Object[]{name, m_rw.writeObject(attribute)});
        }
        catch (InstanceNotFoundException | AttributeNotFoundException | InvalidAttributeValueException | MBeanException | ReflectionException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException, ReflectionException, IOException
    {
        try
        {
            return (AttributeList) request(MBeanServerRequestMessage.SET_ATTRIBUTES, new Object[]{name, m_rw.writeObject(attributes)});
        }
        catch (InstanceNotFoundException | ReflectionException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException
    {
        try
        {
            // Array layout: target name, operation name, wrapped params, signature; the decoded
            // result is returned as is.
            return request(MBeanServerRequestMessage.INVOKE, new Object[]{name, operationName, m_rw.writeObject(params), signature});
        }
        catch (InstanceNotFoundException | MBeanException | ReflectionException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public String getDefaultDomain() throws IOException
    {
        return (String) requestIO(MBeanServerRequestMessage.GET_DEFAULT_DOMAIN, null);
    }

    public String[] getDomains() throws IOException
    {
        return (String[]) requestIO(MBeanServerRequestMessage.GET_DOMAINS, null);
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, IOException
    {
        // Only the name and the wrapped filter are sent; the server answers with an Integer id,
        // and the listener object and handback stay on this side.
        Integer id = (Integer) requestInstance(MBeanServerRequestMessage.ADD_NOTIFICATION_LISTENER, new Object[]{name, m_rw.writeObject(filter)});
        // The local entry is made only after the server answered, so a failed request leaves none;
        // addListener also starts the dispatcher thread on first use.
        m_dispatcher.addListener(new ListenerInfo(id, name, listener, filter, handback, m_subject));
    }

    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, IOException
    {
        // With an ObjectName listener the server receives both filter and handback, so nothing is
        // recorded in the dispatcher and the returned value is ignored.
        requestInstance(MBeanServerRequestMessage.ADD_NOTIFICATION_LISTENER_OBJECTNAME,
                new Object[]{name, listener, m_rw.writeObject(filter), m_rw.writeObject(handback)});
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
    {
        // Handled by the server alone; no dispatcher entry exists for listeners given as
        // ObjectNames.
        requestListener(MBeanServerRequestMessage.REMOVE_NOTIFICATION_LISTENER_OBJECTNAME, new Object[]{name, listener});
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
    {
        requestListener(MBeanServerRequestMessage.REMOVE_NOTIFICATION_LISTENER_OBJECTNAME_FILTER_HANDBACK,
                new Object[]{name, listener, m_rw.writeObject(filter), m_rw.writeObject(handback)});
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
    {
        // Delegates with null filter and handback; what those nulls match is decided by
        // ListenerInfo.similarTo.
        removeNotificationListener(name, listener, null, null);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException
    {
        // The template carries no id and no Subject; removeListeners returns the ids of all
        // matching entries and drops them, so no further notifications reach them.
        Integer[] ids = m_dispatcher.removeListeners(new ListenerInfo(null, name, listener, filter, handback, null));
        // With no local match the server is not contacted at all.
        if (ids.length == 0)
            throw new ListenerNotFoundException(FMQI18Nutil.getL10NMsg(MBeanServerConnectionImpl.class, "Listener_not_found", name));
        // All matched ids go to the server in one request, sent after the local entries are
        // already gone.
        requestListener(MBeanServerRequestMessage.REMOVE_NOTIFICATION_LISTENER, new Object[]{name, ids});
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException, IOException
    {
        try
        {
            return (MBeanInfo) request(MBeanServerRequestMessage.GET_MBEAN_INFO, new Object[]{name});
        }
        catch (InstanceNotFoundException | IntrospectionException | ReflectionException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException, IOException
    {
        return ((Boolean) requestInstance(MBeanServerRequestMessage.IS_INSTANCE_OF, new Object[]{name, className})).booleanValue();
    }

    /**
     * For methods declaring only IOException: IOExceptions and runtime exceptions pass, and any
     * other exception from request, including JMX exceptions the server returned, becomes an
     * IOException whose cause is the original.
     */
    private Object requestIO(int methodId, Object[] params) throws IOException
    {
        try
        {
            return request(methodId, params);
        }
        catch (IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    /**
     * Same as requestIO, but also lets InstanceNotFoundException through unchanged.
     */
    private Object requestInstance(int methodId, Object[] params) throws InstanceNotFoundException, IOException
    {
        try
        {
            return request(methodId, params);
        }
        catch (InstanceNotFoundException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    /**
     * Adds ListenerNotFoundException to the types let through; used by the removals.
     */
    private void requestListener(int methodId, Object[] params) throws InstanceNotFoundException, ListenerNotFoundException, IOException
    {
        try
        {
            request(methodId, params);
        }
        catch (InstanceNotFoundException | ListenerNotFoundException | IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw unexpected(e);
        }
    }

    /**
     * Sends the request and returns its result; an exception the server
     * returned as result is thrown.
     */
    private Object request(int methodId, Object[] params) throws Exception
    {
        // Checked before anything is sent, so a terminated instance fails at once with the
        // FMQI18Nutil message.
        if (m_bTerminated)
            throw new IOException(FMQI18Nutil.getL10NMsg(MBeanServerConnectionImpl.class, "Connection_has_been_closed"));
        if (m_connector != null)
            m_connector.checkConnected();

        // Each message carries the connection id, the method constant, the argument array and the
        // Subject, which may be null.
        MBeanServerRequestMessage request = new MBeanServerRequestMessage(m_connection.getConnectionId(), methodId, params, m_subject);
        // getResponseWaitTimeout is passed as the wait limit for the reply.
        MBeanServerResponseMessage response = (MBeanServerResponseMessage) m_connection.request(request, m_config.getResponseWaitTimeout());
        // The result arrives wrapped and is decoded with the loader given at construction.
        Object result = m_rw.readObject(response.getWrappedResult(), m_classLoader);
        // The server returns failures as result objects, and throwing them here lets the callers'
        // catch blocks sort them; e.g. an InstanceNotFoundException result passes through
        // requestInstance unchanged, while a ReflectionException result there becomes an
        // IOException.
        if (result instanceof Exception)
            throw (Exception) result;
        return result;
    }

    private static IOException unexpected(Exception e)
    {
        // The message is the original's toString and initCause keeps the original reachable; the
        // cast is needed because initCause returns Throwable.
        return (IOException) new IOException(e.toString()).initCause(e);
    }
}
