/*
 * Offers helpers for property-change and change-listener events.
 */
package com.pelvibex.util;

import java.beans.PropertyChangeEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class EventUtil {
    public static boolean hasChange(PropertyChangeEvent event) {
        Object oldValue=event.getOldValue();
        Object newValue=event.getNewValue();

        // A null on either side counts as a change, even when both values are null.
        return oldValue==null ||  newValue==null || !oldValue.equals(newValue);
    }

    /**
     * call this to fire a changeEvent
     */
    public static ChangeEvent fireStateChanged(EventListenerList listenerList,ChangeEvent changeEvent,Object source) {
        Object listeners[] = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ChangeListener.class) {
                // The event is created only when the first ChangeListener is found, and that one
                // instance is then shared by every listener after it.
                if(changeEvent==null) {
                    changeEvent = new ChangeEvent(source);
                }
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
        // Returns null when no ChangeListener is registered and no event was passed in; otherwise
        // it returns the event that was used, so a caller can reuse it.
        return changeEvent;
    }
}
