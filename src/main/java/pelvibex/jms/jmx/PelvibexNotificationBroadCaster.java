/*
 * Implements a JMX notification emitter that hands delivery and the real listener registry to a
 * NotificationBroadcasterSupport, while keeping its own map from each listener to a list of
 * filter/handback pairs. Adding registers with the support object first and then records the pair,
 * with sentinel objects in place of a null filter or handback so equals comparisons never meet
 * null. Removal looks up the listener's list under a shared lock and matches pairs by filter, by
 * handback or by both. Matches are removed from the support object, with sentinels turned back
 * into null, and from the list, and the listener's entry is dropped once its list is empty.
 * Sending goes straight to the support object, and hasNotificationListeners answers from the map.
 */
package pelvibex.jms.jmx;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.RuntimeOperationsException;

/**
 * Pelvibex's implementation of NotificationEmitter.
 */
public class PelvibexNotificationBroadCaster implements NotificationEmitter
{
    /**
     * Stores information about the listener and its filter and handback.
     */
    private static class FilterHandbackPair
    {
        /**
         * Never null once stored by addNotificationListener, because a null filter is replaced by
         * NULL_FILTER first, so equals can be called on it directly.
         */
        private NotificationFilter filter;
        /**
         * Likewise never null once stored, because a null handback is kept as NULL_HANDBACK.
         */
        private Object handback;
        private FilterHandbackPair(NotificationFilter filter, Object handback)
        {
            this.filter = filter;
            this.handback = handback;
        }
    }

    /**
     * Stands in for a null filter inside the map and accepts every notification. removeFromSupport
     * compares against it by identity to turn it back into null, so it must stay this single
     * shared instance.
     */
    private static final NotificationFilter NULL_FILTER = new NotificationFilter()
    {
        public boolean isNotificationEnabled(Notification notification)
        {
            return true;
        }

        public String toString()
        {
            return "null filter";
        }
    };

    /**
     * Stands in for a null handback, like NULL_FILTER. As a plain Object subclass that overrides
     * only toString, its equals is identity, so it matches only itself.
     */
    private static final Object NULL_HANDBACK = new Object()
    {
        public String toString()
        {
            return "null handback";
        }
    };

    private static final MBeanNotificationInfo[] EMPTY_NOTIFICATION_INFO = new MBeanNotificationInfo[0];

    /**
     * Stores information about the registered listeners.
     */
    HashMap m_listeners = new HashMap();
    
    /**
     * Holds the registrations that actually receive notifications. The map mirrors them so that
     * removals by filter only or by handback only can be turned into exact filter/handback
     * removals on this object.
     */
    NotificationBroadcasterSupport notif = null;
    
    /**
     * Guards the lookups and updates of m_listeners in the add and remove methods. The support
     * object itself is called partly outside this lock.
     */
    private Object lock = new Object();

    public PelvibexNotificationBroadCaster()
    {
         // Created once here, and every delegating method relies on it being non-null.
         notif = new NotificationBroadcasterSupport();
    }

    /**
     * Implementation for {@link javax.management.NotificationBroadcaster#getNotificationInfo}.
     * @return the notification info of the underlying <code>NotificationBroadcasterSupport</code>.
     */
    public MBeanNotificationInfo[] getNotificationInfo() 
    {
        return notif.getNotificationInfo();
    }

 
    /**
     * Duplicate detection compares filter and handback with equals against the listener's stored
     * pairs. Adding the same listener twice with a null filter and a null handback is therefore
     * caught, because both calls store the same two sentinels.
     */
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
    {
        notif.addNotificationListener(listener, filter, handback);
        if (listener == null)
            throw new IllegalArgumentException("Notification listener cannot be null");
        // Substituting sentinels here lets the equals checks below and in removal run without null
        // tests.
        if (filter == null) 
        {
            filter = NULL_FILTER;
        }
        if (handback == null)
        {
            handback = NULL_HANDBACK;
        }

        FilterHandbackPair pair = new FilterHandbackPair(filter, handback);

        synchronized(lock) 
        {
            // The listener itself is the key, so lookup depends on the listener's own equals and
            // hashCode.
            ArrayList list = (ArrayList)m_listeners.get(listener);
           
            // This is the listener's first registration, so its list starts with this one pair.
            if(list == null)
            {
                ArrayList newList = new ArrayList();
                newList.add(pair);
                m_listeners.put(listener, newList);
            }
            else 
            {
                // Example: with stored pairs (F1, H1) and (NULL_FILTER, H2), adding (F1, H1) again
                // throws, while adding (F1, H2) is appended.
                for(int i = 0; i < list.size(); i++)
                {
                    FilterHandbackPair oldPair = (FilterHandbackPair)list.get(i);
                    if (pair.filter.equals(oldPair.filter) && pair.handback.equals(oldPair.handback))
                    {
                        throw new RuntimeOperationsException(new IllegalArgumentException("Notification listener is already registered"));
                    }
                }
                list.add(pair);
            }
        }
    }

    /**
     * Implementation for {@link javax.management.NotificationEmitter#removeNotificationListener(javax.management.NotificationListener)}.
     * Calls {@link #removeNotificationListener(javax.management.NotificationListener,javax.management.NotificationFilter,Object)}
     * with a null filter and a null handback.
     */
    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
    {
        removeNotificationListener(listener, null, null);
    }

    /**
     * Implementation for {@link javax.management.NotificationEmitter#removeNotificationListener(javax.management.NotificationListener,javax.management.NotificationFilter,Object)}.
     * <p/>
     * <i>Null value meaning: if the filter or the handback supplied by the caller is
     * null, and a given registered listener has a non-null filter associated with it,
     * then that filter or handback is not considered in determining whether the listener
     * matches. Nulls match all filters (or handbacks).</i>
     * <p/>
     */
    public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws ListenerNotFoundException
    {
        // With neither filter nor handback, the support object drops all of the listener's
        // registrations in one call before the map is checked. The other cases remove pair by pair
        // through removeFromSupport.
        if (filter == null && handback == null)
            notif.removeNotificationListener(listener);
        synchronized (lock)
        {
            ArrayList list = (ArrayList)m_listeners.get(listener);

            // An unknown listener is reported as not found, whatever filter and handback were
            // given.
            if (list == null)
            {
                throw new ListenerNotFoundException("NotificationListener " + listener + " not found");
            }
            if(filter == null)
            {
                // The whole entry goes at once, since the support object was already cleared
                // above.
                if (handback == null)
                {
                    // filter == null, handback == null.
                    ArrayList removed = (ArrayList)m_listeners.remove(listener);
                }
                else
                {
                    // filter == null, handback != null.
                    int removeCount = 0;
                    // Matches on handback alone, so a pair with any filter is removed. The i--
                    // after remove steps back so the element shifted into slot i is examined next.
                    for (int i = 0; i < list.size(); i++)
                    {
                        FilterHandbackPair pair = (FilterHandbackPair)list.get(i);
                        if (handback.equals(pair.handback))
                        {
                            removeFromSupport(listener, pair);
                            list.remove(i--);
                            ++removeCount;
                        }
                    }

                    // Nothing matched, so the call throws and the list stays unchanged.
                    if (removeCount == 0)
                    {
                        throw new ListenerNotFoundException("NotificationListener " + listener + " with handback " + handback + " not found");
                    }
                    // Drops the map entry once its last pair is gone, so the map only ever holds
                    // listeners with at least one pair.
                    if(list.isEmpty())
                    {
                        m_listeners.remove(listener);
                    }
                }
            }
            else
            {
                if (handback == null)
                {
                    // filter != null, handback == null.
                    int removeCount = 0;
                    // Matches on filter alone, mirroring the handback loop above.
                    for (int i = 0; i < list.size(); i++)
                    {
                        FilterHandbackPair pair = (FilterHandbackPair)list.get(i);
                        if (filter.equals(pair.filter))
                        {
                            removeFromSupport(listener, pair);
                            list.remove(i--);
                            ++removeCount;
                        }
                    }

                    if (removeCount == 0)
                    {
                        throw new ListenerNotFoundException("NotificationListener " + listener + " with filter " + filter + " not found");
                    }
                    if(list.isEmpty())
                    {
                        m_listeners.remove(listener);
                    }
                }
                else
                {
                    // filter != null, handback != null.
                    int removeCount = 0;
                    // Requires both the filter and the handback to be equal.
                    for (int i = 0; i < list.size(); i++)
                    {
                        FilterHandbackPair pair = (FilterHandbackPair)list.get(i);
                        if (filter.equals(pair.filter) && handback.equals(pair.handback))
                        {
                            removeFromSupport(listener, pair);
                            list.remove(i);
                            ++removeCount;
                        }
                    }

                    // Example: with stored pairs (F1, H1) and (F2, H1), removing (F1, H2) matches
                    // nothing and throws.
                    if (removeCount == 0)
                    {
                        throw new ListenerNotFoundException("NotificationListener " + listener + " with filter " + filter +
                                                            " and handback " + handback + " not found");
                    }
                    if(list.isEmpty())
                    {
                        m_listeners.remove(listener);
                    }
                }

            }
        }

    }

    /**
     * Turns sentinels back into null so the support object receives the same arguments it was
     * registered with. A ListenerNotFoundException from it propagates out of the calling removal
     * loop.
     */
    private void removeFromSupport(NotificationListener listener, FilterHandbackPair pair) throws ListenerNotFoundException
    {
        notif.removeNotificationListener(listener, pair.filter == NULL_FILTER ? null : pair.filter,
                                         pair.handback == NULL_HANDBACK ? null : pair.handback);
    }

    /**
     * Sends a {@link javax.management.Notification} to all listeners that have
     * registered through the {@link #addNotificationListener(javax.management.NotificationListener, javax.management.NotificationFilter, Object)} or
     * through {@link #addNotificationListener}.
     */
    public void sendNotification(Notification notification)
    {
        // Filtering and delivery are left entirely to the support object, and the map plays no
        // part in them.
        notif.sendNotification(notification);
    }

    /**
     * Returns true if this object has one or more registered listeners.
     * @return true if this object has one or more registered listeners
     */
    public boolean hasNotificationListeners()
    {
        // Answers from the map, which keeps an entry only while the listener has at least one
        // pair.
        return !(m_listeners.isEmpty());
    }
}
