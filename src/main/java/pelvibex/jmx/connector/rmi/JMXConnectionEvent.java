/*
 * Wraps another notification's source and sequence number under the type "jmxConnection", with
 * user name, connection number and creation time strings set afterwards.
 */
package pelvibex.jmx.connector.rmi;

import javax.management.Notification;

public class JMXConnectionEvent extends Notification {

    private String userName;
    private String connectionNo;
    private String creationTime;

    public static final String EVENT_TYPE_PREFIX = "jmxConnection";

    public JMXConnectionEvent(Notification n){
        // The original timestamp, message and user data are not copied, because this constructor
        // stamps the current time; the string fields stay null until set.
        super (EVENT_TYPE_PREFIX,n.getSource(),n.getSequenceNumber());
    }

    public String getConnectionNo() {
        return connectionNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setConnectionNo(String connectionNo) {
        this.connectionNo = connectionNo;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }
}
