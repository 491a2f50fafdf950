/*
 * Runs a daemon thread that repeatedly asks the server for notifications after the last sequence
 * number seen and calls the matching local listener for each. addListener and removeListeners
 * change the id-keyed map under the object lock, which the thread also takes briefly for each
 * lookup, so listeners can change while delivery runs. The thread starts on the first addListener
 * and ends when terminate sets the flag and interrupts it, or when a fetch fails, in which case
 * the connector receives the exception. A gap between the expected and the earliest available
 * sequence number is reported through the connector as lost notifications.
 */
package pelvibex.jmx.connector.impl.abstractimpl.client;

import pelvibex.jmx.connector.impl.IClientConnection;
import pelvibex.jmx.connector.impl.abstractimpl.ListenerInfo;
import pelvibex.jmx.connector.impl.abstractimpl.ObjectReaderWriter;
import pelvibex.jmx.connector.impl.abstractimpl.client.config.ClientConfiguration;
import pelvibex.jmx.connector.message.NotificationRequestMessage;
import pelvibex.jmx.connector.message.NotificationResponseMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.NotificationResult;
import javax.management.remote.TargetedNotification;

/**
 * Polls the connector server for the notifications of the listeners added
 * through the connection and hands each to its listener with its handback.
 */
class NotificationDispatcher implements Runnable
{
    private final IClientConnection m_connection;
    private final ClientConfiguration m_config;
    private final ObjectReaderWriter m_rw;
    private final Connector m_connector;
    private final ClassLoader m_classLoader;
    /**
     * Insertion-ordered map from the server's Integer listener id to its ListenerInfo; guarded by
     * this.
     */
    private final Map m_listeners = new LinkedHashMap();
    /**
     * Created lazily by addListener and never reset to null, so at most one thread is ever
     * started.
     */
    private Thread m_thread;
    private volatile boolean m_bTerminated;
    /**
     * Next sequence number to ask for; it stays 0 until the first answer, which keeps the
     * lost-notification check off for that answer.
     */
    private long m_nextSeqNo = 0;

    NotificationDispatcher(IClientConnection connection, ClientConfiguration config, ObjectReaderWriter rw,
                           Connector connector, ClassLoader classLoader, Map env)
    {
        m_connection = connection;
        m_config = config;
        m_rw = rw;
        m_connector = connector;
        m_classLoader = classLoader;
    }

    synchronized void addListener(ListenerInfo info)
    {
        // The entry is in the map before the thread starts, so the first fetch can already match
        // it; after terminate an entry is still stored but no thread starts.
        m_listeners.put(info.m_id, info);
        if (m_thread == null && !m_bTerminated)
        {
            m_thread = new Thread(this, "JMX notification dispatcher " + m_connection.getConnectionId());
            m_thread.setDaemon(true);
            m_thread.start();
        }
    }

    /**
     * Removes every entry similar to template and returns their ids; an empty array means nothing
     * matched.
     */
    synchronized Integer[] removeListeners(ListenerInfo template)
    {
        List ids = new ArrayList();
        for (Iterator it = m_listeners.values().iterator(); it.hasNext();)
        {
            ListenerInfo info = (ListenerInfo) it.next();
            if (info.similarTo(template))
            {
                ids.add(info.m_id);
                it.remove();
            }
        }
        return (Integer[]) ids.toArray(new Integer[ids.size()]);
    }

    void terminate()
    {
        m_bTerminated = true;
        synchronized (this)
        {
            // Clearing the map stops delivery even for a batch already fetched, since dispatch
            // looks up each notification separately; the interrupt cuts a sleep short.
            m_listeners.clear();
            if (m_thread != null)
                m_thread.interrupt();
        }
    }

    public void run()
    {
        while (!m_bTerminated)
        {
            try
            {
                NotificationResult result = fetch();
                // Sleeps only after an empty batch, so a backlog is drained back to back; e.g.
                // with a fetch period of 1000 an empty answer delays the next poll by 1000 ms.
                if (result != null && dispatch(result) == 0)
                    Thread.sleep(m_config.getFetchPeriod());
            }
            catch (InterruptedException e)
            {
                // terminated
            }
            catch (Exception e)
            {
                // Any other failure ends the thread for good; the connector hears of it only if
                // terminate was not the cause.
                if (!m_bTerminated)
                    m_connector.onException(e);
                return;
            }
        }
    }

    private NotificationResult fetch() throws IOException, ClassNotFoundException
    {
        long timeout = m_config.getNotifResponseTimeout();
        // Asks for at most getMaxNotifs notifications starting at m_nextSeqNo and passes timeout
        // along.
        NotificationRequestMessage request = new NotificationRequestMessage(m_connection.getConnectionId(),
                m_nextSeqNo, m_config.getMaxNotifs(), timeout);
        // The wait covers the notification timeout plus the normal response wait, e.g. 60000 +
        // 10000 gives 70000.
        NotificationResponseMessage response = (NotificationResponseMessage) m_connection.request(request,
                timeout + m_config.getResponseWaitTimeout());
        Object result = m_rw.readObject(response.getResult(), m_classLoader);
        // An exception result is wrapped in an IOException, which run treats as fatal.
        if (result instanceof Exception)
            throw (IOException) new IOException(result.toString()).initCause((Exception) result);

        NotificationResult notifs = (NotificationResult) result;
        // E.g. expecting 10 while the earliest kept is 15 reports 5 lost notifications.
        if (m_nextSeqNo > 0 && notifs.getEarliestSequenceNumber() > m_nextSeqNo)
        {
            long lost = notifs.getEarliestSequenceNumber() - m_nextSeqNo;
            m_connector.sendNotification(JMXConnectionNotification.NOTIFS_LOST,
                    lost + " notifications were lost", new Long(lost));
        }
        // Taken from the server's answer, so the next request continues after this batch.
        m_nextSeqNo = notifs.getNextSequenceNumber();
        return notifs;
    }

    private int dispatch(NotificationResult result)
    {
        TargetedNotification[] notifs = result.getTargetedNotifications();
        for (int i = 0; i < notifs.length; i++)
        {
            ListenerInfo info;
            synchronized (this)
            {
                // Only the lookup holds the lock; listener code runs outside it, so a listener may
                // add or remove listeners while being called.
                info = (ListenerInfo) m_listeners.get(notifs[i].getListenerID());
            }
            // Null for ids removed meanwhile or not recorded here.
            if (info != null)
            {
                try
                {
                    info.m_listener.handleNotification(notifs[i].getNotification(), info.m_handback);
                }
                catch (RuntimeException e)
                {
                    // a failing listener must not stop delivery to the others
                }
            }
        }
        // Counts every received notification, delivered or not; run sleeps only when this is 0.
        return notifs.length;
    }
}
