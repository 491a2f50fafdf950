package pelvibex.jmx.connector.impl.abstractimpl.server;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.impl.abstractimpl.ListenerInfo;
import pelvibex.jmx.connector.impl.abstractimpl.NotificationWrapper;
import pelvibex.jmx.connector.impl.abstractimpl.ObjectReaderWriter;
import pelvibex.jmx.connector.impl.abstractimpl.server.config.ServerConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.NotificationResult;
import javax.management.remote.TargetedNotification;

/**
 * Buffers notifications from registered MBeans under increasing sequence numbers. m_lInitialSeqNo
 * is the number of the oldest entry kept and m_lLastSeqNo the next to assign, so the list holds
 * m_lLastSeqNo - m_lInitialSeqNo entries.
 */
public class NotificationBuffer implements NotificationListener, IConnectorConstants
{
    IPelvibexLogger m_loggerCS;
    LinkedList m_notifBuffer = new LinkedList();
    HashMap m_registeredMBean = new HashMap();
    long m_lInitialSeqNo = 0, m_lLastSeqNo = 0;
    // 2 = open, 3 = disposed
    private int state = 2;
    private int bufferSize = 1000;
    private MBeanServer mbeanServer = null;
    private ObjectReaderWriter objectReaderWriter = null;
    private ServerConfiguration serverConfiguration;

    protected NotificationBuffer(MBeanServer mbeanServer, ServerConfiguration serverConfiguration,  ObjectReaderWriter objectReaderWriter, IPelvibexLogger logger)
    {
        this.mbeanServer = mbeanServer;
        this.serverConfiguration = serverConfiguration;
        this.objectReaderWriter = objectReaderWriter;
        m_loggerCS = logger;
    }

    public NotificationResult getNotifications(Collection listeners, long startSequenceNumber, long timeout, int maxNotifications)
    {
        // Checked before argument validation, so a negative start or a disposed buffer returns an
        // empty result with the current range instead of throwing.
        if (startSequenceNumber < 0 || isDisposed()) //negative start or buffer is disposed
        {
            synchronized (m_notifBuffer)
            {
                return new NotificationResult(m_lInitialSeqNo,
                        m_lLastSeqNo,
                        new TargetedNotification[0]);
            }
        }

        long firstSeqNo = -1, nextSeqNo = startSequenceNumber;

        if (listeners == null || startSequenceNumber < 0 ||
                timeout < 0 || maxNotifications <= 0)
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(NotificationBuffer.class,"Bad_argument_in_fetchNotifs_call"));

        if (startSequenceNumber > m_lLastSeqNo)
        {
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(NotificationBuffer.class, "Start_seq_number_is_too_big"));
        }

        long endTime;

        // Keeps the wait short of the caller's timeout. 5000 ms waits at most 4000 ms, 2000 ms
        // waits 1000 ms, and 0 returns at once if nothing is buffered.
        if (timeout > 2 * 1000)
        {
            endTime = System.currentTimeMillis() + timeout - 1000;
        }
        else
        {
            endTime = System.currentTimeMillis() + (long) (timeout * .5);
        }

        if (endTime < 0)
        {
            // Arithmetic overflow
            endTime = Long.MAX_VALUE;
        }

        List targetedNotifications = new ArrayList();

        int notificationCount = 0;
        while (true)
        {
            NotificationWrapper wrapper;
            synchronized (m_notifBuffer)
            {
                // On the first pass, a start older than the oldest kept entry moves up to it.
                // Later passes only refresh firstSeqNo, since trimming can drop entries while the
                // lock is released. If nextSeqNo falls behind, the loop stops with what it has.
                if (firstSeqNo < 0)
                {
                    firstSeqNo = m_lInitialSeqNo;
                    if (nextSeqNo < firstSeqNo)
                    {
                        nextSeqNo = firstSeqNo;
                    }
                }
                else
                {
                    firstSeqNo = m_lInitialSeqNo;
                }

                if (nextSeqNo < firstSeqNo)
                    break;

                // Nothing new yet. Return what was collected, or wait until the deadline.
                // handleNotification and dispose wake the waiter, and an interrupt while still
                // open goes back to waiting.
                if (nextSeqNo >= m_lLastSeqNo)
                {
                    if (targetedNotifications.size() > 0)
                    {
                        break;              // return what has been collected so far
                    }

                    long toWait = endTime - System.currentTimeMillis();
                    if (toWait <= 0)
                    {
                        String msg = FMQI18Nutil.getL10NMsg(NotificationBuffer.class, "fetchNotifications_timeout");
                        if (m_loggerCS != null)
                            m_loggerCS.trace(msg);
                        break;
                    }

                    if (isDisposed())
                    {
                        return new NotificationResult(m_lInitialSeqNo,
                                m_lLastSeqNo,
                                new TargetedNotification[0]);
                    }

                    try
                    {
                        m_notifBuffer.wait(toWait);
                    }
                    catch (InterruptedException e)
                    {
                        if (isDisposed())
                        {
                            return new NotificationResult(m_lInitialSeqNo,
                                    m_lLastSeqNo,
                                    new TargetedNotification[0]);
                        }
                    }
                    continue;
                }

                // Only the lookup holds the buffer lock. Matching runs under the listeners lock,
                // so code changing that collection must lock it too.
                wrapper = wrapperAt(nextSeqNo);
            }
            List iterTargeteds = new ArrayList();
            ListenerInfo li;
            synchronized (listeners)
            {
                for (Iterator iterListeners = listeners.iterator(); iterListeners.hasNext();)
                {
                    li = (ListenerInfo) iterListeners.next();
                    // Skips stored null notifications, listeners added after this sequence number,
                    // other MBeans, and filters that reject the notification.
                    if (wrapper.getNotification() == null || li.m_lFirstSeqNo > nextSeqNo ||
                            !li.m_name.equals(wrapper.getObjectName()) ||
                            li.m_filter != null && !li.m_filter.isNotificationEnabled(wrapper.getNotification()))
                    {
                        continue;
                    }
                    iterTargeteds.add(new TargetedNotification(wrapper.getNotification(),
                            li.m_id));
                }
            }
            // maxNotifications counts sequence numbers with at least one match, not
            // TargetedNotifications. On overflow, nextSeqNo stays at the unreturned entry. With a
            // maximum of 2, the next fetch resumes at the third matching entry.
            boolean written = (iterTargeteds.size() > 0);
            if (written)
            {
                ++notificationCount;
                if (notificationCount > maxNotifications)
                    break;
                targetedNotifications.addAll(iterTargeteds);
            }

            ++nextSeqNo;

            // The deadline is also checked after each entry, so a long scan returns partial
            // results.
            long millisecondToWait = endTime - System.currentTimeMillis();
            if (millisecondToWait <= 0)
            {
                String msg = FMQI18Nutil.getL10NMsg(NotificationBuffer.class, "fetchNotifications_timeout");
                if (m_loggerCS != null)
                    m_loggerCS.trace(msg);
                break;
            }
        }

        TargetedNotification[] notifs =
                new TargetedNotification[targetedNotifications.size()];
        targetedNotifications.toArray(notifs);
        NotificationResult nr = new NotificationResult(firstSeqNo, nextSeqNo, notifs);
        String notificationCountMsg = FMQI18Nutil.getL10NMsg(NotificationBuffer.class, "returning", new Integer(notifs.length));
        if (m_loggerCS != null)
            m_loggerCS.info(notificationCountMsg);
        return nr;
    }

    public boolean isDisposed()
    {
        synchronized (m_notifBuffer)
        {
            if (state == 3)
            {
                return true;
            }
            return false;
        }
    }

    public void addListener(ListenerInfo listenerInfo) throws InstanceNotFoundException
    {
        ObjectName mbeanName = listenerInfo.m_name;
        if (listenerInfo.m_connectionId.equals("-1"))
        {
            throw new InstanceNotFoundException(FMQI18Nutil.getL10NMsg(NotificationBuffer.class, "Connection_Id_not_set"));
        }

        if (state == 3)
        {
            return;
        }

        // The listener receives only notifications numbered from now on.
        listenerInfo.m_lFirstSeqNo = m_lLastSeqNo;
        synchronized (m_registeredMBean)
        {
            if (!m_registeredMBean.containsKey(mbeanName))
            {
                HashSet hsListener = new HashSet();
                hsListener.add(listenerInfo);
                m_registeredMBean.put(mbeanName, hsListener);
                // Registered once per MBean, with the name as handback, which handleNotification
                // casts back to ObjectName.
                mbeanServer.addNotificationListener(mbeanName, this, null, mbeanName);
            }
            else
            {
                HashSet hsListener = (HashSet) m_registeredMBean.get(mbeanName);
                hsListener.add(listenerInfo);

            }
        }
    }

    public void removeListener(ListenerInfo listenerInfo) throws InstanceNotFoundException, ListenerNotFoundException
    {
        if (state == 3)
        {
            return;
        }
        synchronized (m_registeredMBean)
        {
            ObjectName mbeanName = listenerInfo.m_name;
            HashSet hsListener = (HashSet) m_registeredMBean.get(mbeanName);
            if (hsListener == null)
                throw new ListenerNotFoundException(FMQI18Nutil.getL10NMsg(NotificationBuffer.class, "The_specified_listener_do_not_exist"));
            else
            {
                // The MBean server registration is dropped only with the last listener for that
                // MBean. An unknown listener on a known MBean is ignored without error.
                if (hsListener.remove(listenerInfo) && (hsListener.isEmpty()))
                {
                    m_registeredMBean.remove(mbeanName);
                    mbeanServer.removeNotificationListener(mbeanName, this, null, mbeanName);
                }
            }
        }
    }

    public void dispose()
    {
        HashSet mbeans = new HashSet();
        synchronized (m_notifBuffer)
        {
            m_notifBuffer.clear();
            for (Iterator itr = m_registeredMBean.keySet().iterator(); itr.hasNext();)
            {
                mbeans.add(itr.next());
            }

            Iterator itr = mbeans.iterator();
            for (; itr.hasNext();)
            {
                ObjectName obj = (ObjectName) itr.next();
                try
                {
                    mbeanServer.removeNotificationListener(obj, this, null, null);
                } catch (Exception e)
                {
                    //ignore if unable to remove.
                }
            }
            mbeans.clear();
            // Waiting getNotifications calls wake and return an empty result. Sequence numbers are
            // not reset.
            state = 3;
            m_notifBuffer.notifyAll();
        }

        synchronized (m_registeredMBean)
        {
            m_registeredMBean.clear();
        }
    }

    public void handleNotification(Notification notification, Object handback)
    {
        bufferSize = serverConfiguration.getBufferSize();
        synchronized (m_notifBuffer)
        {
            if (state == 3)
            {
                return;
            }

            // When full, the oldest half is dropped. With 1000 entries, 500 are removed and
            // m_lInitialSeqNo rises by 500.
            if (m_notifBuffer.size() == bufferSize)
            {
                for (int i = 0; i < bufferSize / 2; i++)
                {
                    m_notifBuffer.removeFirst();
                }
                m_lInitialSeqNo += bufferSize / 2;
            }

            try
            {
                // If writing fails, null is stored instead. It still takes a sequence number, and
                // getNotifications skips it.
                objectReaderWriter.writeObject(notification);
            }
            catch(IOException e)
            {
                notification = null;
            }
            NotificationWrapper wrapper = new NotificationWrapper(
                    notification,
                    (ObjectName) handback,
                    m_lLastSeqNo++);

            m_notifBuffer.add(wrapper);
            m_notifBuffer.notifyAll();

            if (m_loggerCS != null)
                m_loggerCS.info(FMQI18Nutil.getL10NMsg(NotificationBuffer.class, "Added_in_notification_buffer", new Long(m_lLastSeqNo), new Long(m_lInitialSeqNo)));
        }
    }

    private NotificationWrapper wrapperAt(long pos)
    {
        NotificationWrapper notifWrapper;
        synchronized (m_notifBuffer)
        {
            // With m_lInitialSeqNo at 500, sequence 742 is list index 242. Numbers below the
            // oldest kept entry throw.
            long index = pos - m_lInitialSeqNo;
            if (index < 0 || index > Integer.MAX_VALUE)
            {
                throw new IllegalArgumentException();
            }
            notifWrapper = (NotificationWrapper) m_notifBuffer.get((int) index);
        }
        return notifWrapper;
    }
}
