/*
 * Keeps a table from event type string to an ordered list of listeners, so a periodic license
 * check run by a Timer can notify whoever registered for a type. registerEventListener fills the
 * table and raiseEvent hands one event to each listener under its type; run, verify and getName
 * are left to subclasses.
 */
package com.pelvibex.lm.api;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimerTask;

/**
 * Description:
 * AbstractLicensePeriodicVerificationTask implements a task which runs periodically and verifies the license key validity
 *
 */
public abstract class AbstractLicensePeriodicVerificationTask extends TimerTask implements ILicensePeriodicVerificationTask{
    protected Hashtable m_eventListenerHash = new Hashtable();

    public void registerEventListener(String event_type, EventListener listener)
    {
        ArrayList list = null;
        if(m_eventListenerHash.containsKey(event_type))
        {
            list = (ArrayList)m_eventListenerHash.get(event_type);
        }
        else
        {
            list = new ArrayList();

            m_eventListenerHash.put(event_type, list);
        }

        // There is no duplicate check, so the same listener added twice is called twice for each
        // event.
        list.add(listener);
    }

    public void raiseEvent(Event event)
    {
        ArrayList list = (ArrayList)m_eventListenerHash.get(event.getType());

        // An event type that has no registered listener is ignored.
        if(list != null)
        {
            for(Object aList1 : list)
            {
                EventListener listener = (EventListener) aList1;
                listener.onEvent(event);
            }
        }
    }
}
