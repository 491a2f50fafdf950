/*
 * Fills missing connector settings in the caller's Hashtable in place: connect and request queue
 * names, a notification queue defaulting to the request queue, the factory name and the connect
 * timeout.
 */
package pelvibex.jmx.connector.impl.jms.client;

import java.util.Hashtable;

public class JMSDefaultConfiguration {
    public static String JMX_CONNECTION_FACTORY_DEF = "primaryQCF";
    public static String JMX_CONNECT_TIMEOUT_DEF = "10000";

    public static void checkDefault(Hashtable environment) {
        putDefault(environment, "JMX_CONNECT_QUEUE_CONST", "JMX_CONNECT_QUEUE");
        putDefault(environment, "JMX_REQUEST_QUEUE_CONST", "JMX_SERVICE_QUEUE");
        putDefault(environment, "JMX_NOTIFICATION_QUEUE_CONST", "JMX_SERVICE_QUEUE");
        putDefault(environment, "JMX_CONNECTION_FACTORY", JMX_CONNECTION_FACTORY_DEF);
        putDefault(environment, "CONNECT_TIMEOUT", JMX_CONNECT_TIMEOUT_DEF);
    }

    /**
     * Caller values win; a key is written only when it currently has no value.
     */
    private static void putDefault(Hashtable environment, Object key, Object dflt) {
        if (environment.get(key) != null)
            return;

        environment.put(key, dflt);
    }
}
