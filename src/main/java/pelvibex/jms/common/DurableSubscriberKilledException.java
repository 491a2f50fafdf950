/*
 * A PelvibexException subtype that also carries a client ID and a subscriber ID; both constructors
 * store the two values exactly as passed, null included, and the getters return them, while code,
 * description and parameters go to the superclass.
 */
package pelvibex.jms.common;

public class DurableSubscriberKilledException extends PelvibexException
{
    private String clientId;
    private String subscriberId;

    public DurableSubscriberKilledException(String code, String description, String clientID, String subscriberID)
    {
        super(code, description);
        this.clientId = clientID;
        this.subscriberId = subscriberID;
    }

    public DurableSubscriberKilledException(Class cls, String code, String description, Object param1, Object param2, String clientID, String subscriberID)
    {
        super(cls, code, description, param1, param2);
        this.clientId = clientID;
        this.subscriberId = subscriberID;
    }

    public String getClientID()
    {
        return clientId;
    }

    public String getSubscriberID()
    {
        return subscriberId;
    }
}
