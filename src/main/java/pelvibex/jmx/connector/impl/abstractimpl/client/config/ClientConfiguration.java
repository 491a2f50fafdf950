/*
 * Mutable holder for four client settings: a fetch period, a notification cap and two timeouts.
 * Getters and setters read and write them with no checks, so each value stays at Java's default of
 * zero until its setter is called.
 */
package pelvibex.jmx.connector.impl.abstractimpl.client.config;

public class ClientConfiguration
{

    private long fetchPeriod;
    private int maxNotifs;
    private long responseWaitTimeout;
    private long notifResponseTimeout;

    public long getFetchPeriod()
    {
        return fetchPeriod;
    }

    public int getMaxNotifs()
    {
        return maxNotifs;
    }

    public long getResponseWaitTimeout()
    {
        return responseWaitTimeout;
    }

    public long getNotifResponseTimeout()
    {
        return notifResponseTimeout;
    }

    public void setFetchPeriod(long fetchPeriod)
    {
        this.fetchPeriod = fetchPeriod;
    }

    /**
     * Zero or negative values are stored exactly as given; nothing here rejects them.
     */
    public void setMaxNotifs(int maxNotifs)
    {
        this.maxNotifs = maxNotifs;
    }

    public void setResponseWaitTimeout(long responseWaitTimeout)
    {
        this.responseWaitTimeout = responseWaitTimeout;
    }

    public void setNotifResponseTimeout(long notifResponseTimeout)
    {
        this.notifResponseTimeout = notifResponseTimeout;
    }
}
