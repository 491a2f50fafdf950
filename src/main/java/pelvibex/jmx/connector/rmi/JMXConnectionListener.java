/*
 * Listens to a connector server's connection notifications. It keeps a static map from connection
 * id to a description of user, connection number and open time, and passes opened and closed
 * notifications to an optional shared event manager. On open it parses the user name and number
 * out of the connection id; on close it drops the entry. getConnectedUsers parses the stored
 * descriptions back to count connections per upper-cased user, so the description format and that
 * parser must change together.
 */
package pelvibex.jmx.connector.rmi;

import com.pelvibex.fw.events.IEventManager;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.log.IPelvibexLogger;

import java.util.Date;
import java.util.HashMap;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;

/**
 * Tracks opened JMX connections and publishes their open/close notifications.
 */
public class JMXConnectionListener implements NotificationListener{

    /**
     * Shared by every listener instance in the JVM and keyed by the full connection id.
     */
    private static HashMap connections = new HashMap();
    /**
     * Static, so one setEventManager call serves all listeners; while it is null nothing is
     * published.
     */
    private static IEventManager eventManager = null;
    private IPelvibexLogger logger = null;

    public static void setEventManager(IEventManager _eventManager){
        eventManager = _eventManager;
    }

    public void setLogger(IPelvibexLogger logger) {
        this.logger = logger;
    }

    public static synchronized HashMap getConnectedUsers(){
        HashMap retval = new HashMap();
        Object keys[] = connections.keySet().toArray();
        for(int loop=0;loop<keys.length;loop++){
            // Example: the value "User:admin created ..." yields "ADMIN"; one entry for admin and
            // one for Admin together map ADMIN to the string "2".
            String value = connections.get(keys[loop]).toString();
            // skip the leading "User:" prefix
            String userName = value.substring(5,value.indexOf(" created")).toUpperCase();
            Object ot = retval.get(userName);
            if (ot == null){
                retval.put(userName,String.valueOf(1));
            }else{
                int userConnections = Integer.parseInt(ot.toString());
                ++userConnections;
                retval.put(userName,String.valueOf(userConnections));
            }
        }
        return retval;
    }

    public void handleNotification(Notification ntfe, Object handback) {
        if (ntfe.getType().equals("jmx.remote.connection.opened")){            
            if(ntfe instanceof JMXConnectionNotification){

                String tmpStr = ((JMXConnectionNotification)ntfe).getConnectionId();
                String rest = tmpStr.substring(tmpStr.indexOf(" ")+1);

                while(rest.startsWith(" ")){
                    rest = rest.substring(1);
                }

                String userName = rest.substring(0,rest.indexOf(" "));

                tmpStr = rest.substring(rest.indexOf(" ")+1);

                while(tmpStr.startsWith(" ")){
                    tmpStr = tmpStr.substring(1);
                }

                String connectionNo = tmpStr;
                long timeStamp = ntfe.getTimeStamp();
                try {
                    // A publish failure is only logged and never rethrown, so the connection is
                    // still recorded below.
                    if (eventManager!=null) eventManager.publish(ntfe);
                } catch (PelvibexException e) {
                    if (logger!=null) {
                        logger.error(JMXConnectionListener.class,"Failed_to_publish_event",ntfe);
                        logger.debug(e);
                    }
                }
                synchronized(connections){
                    connections.put(((JMXConnectionNotification)ntfe).getConnectionId(),"User:"+userName+" created JMXConnection with connection Number:"+connectionNo+" at:"+new Date(timeStamp));
                }
            }
        }else if (ntfe.getType().equals("jmx.remote.connection.closed")){
            try {
                if (eventManager!=null) eventManager.publish(ntfe);
            } catch (PelvibexException e) {
                if (logger!=null) {
                    logger.error(JMXConnectionListener.class,"Failed_to_publish_event",ntfe);
                    logger.debug(e);
                }
            }
            synchronized (connections){
                connections.remove(((JMXConnectionNotification)ntfe).getConnectionId());
            }
        }
    }
}
