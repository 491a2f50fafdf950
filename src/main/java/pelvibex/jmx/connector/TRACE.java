package pelvibex.jmx.connector;

public interface TRACE
{
    /**
     * Trace level of the JMX client connection; 4 and above print debug output.
     */
    public static final int JMXClientConnection = Integer.getInteger("JMXClientConnection", 0).intValue();
}
