package pelvibex.jmx.connector.util;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jmx.connector.IConnectorConstants;
import pelvibex.jmx.connector.impl.IClientConnection;
import pelvibex.jmx.connector.impl.IServerConnection;
import pelvibex.jmx.connector.impl.abstractimpl.client.config.ClientConfiguration;
import pelvibex.jmx.connector.impl.abstractimpl.server.config.ServerConfiguration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;

/**
 * Static helpers that read connector settings from a JMX environment map. Every getter treats a
 * null map as "nothing set" and never throws for it.
 */
public class ConfigLoader implements IConnectorConstants {

    // <editor-fold defaultstate="collapsed" desc="Environment">
    /**
     * Method to get ClassLoader object from environment map. If environment map is
     * null or doesn't contain appropriate key/value pair current Thread's
     * ContextClassLoader is returned.
     * @param env Environment Map
     * @return ClassLoader object or default classLoader
     */
    public static ClassLoader getClassLoader(Map env){
        if(env == null)
            return Thread.currentThread().getContextClassLoader();
        try {
            // A value of the wrong type becomes IllegalArgumentException. A null entry falls
            // through to the context class loader, the same as a null map.
            ClassLoader loader = (ClassLoader)env.get("jmx.remote.default.class.loader");
            if(loader != null)
                return loader;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class,
                    "Invalid_classloader"));
        }
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * Method that tries to retrieve Message connection class object given in the
     * environment Map. It returns the object if found, null otherwise.
     * @param env Given Environment Map
     * @return Message connection to be used in connector layer.
     * @throws IllegalArgumentException if value of the message connection key is not of type
     *         IClientConnection
     * @see IClientConnection
     */
    public static IClientConnection getClientConnection(Map env){
        if(env == null)
            return null;
        try {
            // An absent key returns null, the same as a null map. Only a value of the wrong type
            // throws.
            return (IClientConnection)env.get("jmx.remote.message.connection");
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Invalid_instance_given_for_Message_Connection"));
        }
    }

    /**
     * Method that tries to retrieve server side Message connection class object given
     * in the environment Map. It returns the object if found, null otherwise.
     * @param env Given Environment Map
     * @return Message connection to be used in connector layer.
     * @throws IllegalArgumentException if value of the server connection key is not of type
     *         IServerConnection
     * @see IServerConnection
     */
    public static IServerConnection getServerConnection(Map env){
        if(env == null)
            return null;
        try {
            return (IServerConnection)env.get("jmx.remote.message.connection.server");
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Invalid_instance_given_for_Message_Connection_Server"));
        }
    }

    /**
     * Method to get any object set in the environment map used as Object_Context
     * in this connector.
     * @param env Environment Map
     * @return Object_Context if present or null
     */
    public static Object getObjectContext(Map env){
        if(env == null)
            return null;
        return env.get("jmx.remote.object.context");
    }

    /**
     * Method to get string denoting profile(s) used.
     * @param env Environment Map
     * @return Profile string or null
     */
    public static String getProfiles(Map env){
        if(env == null)
            return null;
        try {
            return (String)env.get("jmx.remote.profiles");
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Invalid_instance_given_for_Profiles,_must_be_a_string"));
        }
    }

    /**
     * Returns the JMXAuthenticator given in the EnvironmentMap
     * @param env
     *            Map containing attributes use to obtain the JMXAuthenticator
     * @return JMXauthenticator if specified in the env Map, else null.
     */
    public static JMXAuthenticator getAuthenticator(Map env){
        if(env == null)
            return null;
        try {
            return (JMXAuthenticator)env.get("jmx.remote.authenticator");
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Invalid_instance_given_for_Profiles,_must_be_a_string"));
        }
    }

    /**
     * Method to get long value associated with a key in given environment Map. In case
     * the environment Map is null, the given default long value is returned. Further,
     * if the key is not present or the value associated with the key is null then
     * this method falls back to the default value given. If the value found for this
     * key is of type "Number"(can be different subclasses of it) then the longValue
     * is returned by calling the corresponding method associated with the class. If it
     * is of type String then a long is parsed from this string using the parseLong
     * method of Long class and returned. If the value is not of any of the above 2
     * type, an exception is thrown.
     * @param key key to be used
     * @param defValue default long value
     * @param env Given Environment map
     * @return long associated with given key in the map or default value.
     * @throws IllegalArgumentException if the value is neither of type Number
     *         (subclasses)or String
     */
    public static long getLongValue(String key, long defValue, Map env){
        if (env == null) {
            return defValue;
        }

        Object valObj;

        // An absent key and a key mapped to null both give the default.
        if ((valObj = env.get(key)) == null)
            return defValue;

        long retVal;
        // Number values are truncated, e.g. Double 2.9 gives 2. Strings go through Long.parseLong,
        // so "10s" or " 50" with a leading space throws NumberFormatException (a subclass of
        // IllegalArgumentException).
        if (valObj instanceof Number)
            retVal = ((Number) valObj).longValue();
        else if (valObj instanceof String)
            retVal = Long.parseLong((String) valObj);
        else
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Attribute_", key, valObj));

        return retVal;
    }

    /**
     * Returns the interval to be waited before a connection is detected to be timed
     * out for a particular id
     * @param env
     *            Given environment configuration
     * @return long indicating the timeout, 120000 if this value is not defined
     */
    public static long getSeverConnectionTimeout(Map env){
        // The 120000 fallback matches the value put in getDefaultEnvironment.
        return getLongValue("jmx.remote.x.server.connection.timeout", 120000, env);
    }

    /**
     * Gets the time period between two checks to the server.
     *
     * @param env
     *            Given environment configuration
     * @return Server check interval, 50000 if given value is null
     */
    public static long getConnectionCheckPeriod(Map env){
        return getLongValue("jmx.remote.x.client.connection.check.period", 50000, env);
    }

    /**
     * Values are Strings, so getLongValue parses them on read. The buffer size here is "1000",
     * while getBufferSize falls back to 100 only when the key is absent.
     */
    public static Map getDefaultEnvironment(){
        Map retMap = new HashMap();
        retMap.put("jmx.remote.x.notification.fetch.max", "50");
        retMap.put("jmx.remote.x.notification.fetch.period", "10000");
        retMap.put("jmx.remote.x.notification.fetch.timeout", "4000");
        retMap.put("jmx.remote.x.notification.buffer.size", "1000");
        retMap.put("jmx.remote.x.client.wait.timeout", "4000");
        retMap.put("jmx.remote.x.client.connected.state.timeout", "1000");
        retMap.put("jmx.remote.x.server.connection.timeout", "120000");
        retMap.put("jmx.remote.x.client.connection.check.period", "50000");
        return retMap;
    }

    /**
     * Method that returns true if the given String is a good environment key used in
     * our connector. Currently it understands the following keys :
     * 1. Profiles
     * 2. Number of notifications to be fetched in a single fetch call
     * 3. Period of notification fetch requests
     * 4. Response timeout for a notification fetch request
     * 5. Number of client listeners notifications to be bufferred in server
     * 6. Time to wait for a client response (in some cases, it's used to know that client has gone deaf
     * 7. Time to wait if client is in a state of inconsistency (not fully registered on the server
     * 8. Time to wait before a connection id is timed-out on the server due to no activity on the client side
     * 9. Time-period between two checks to server from client
     * If a key not in any of these is given, this returns false.
     * @param key
     * @return boolean indicating if it's a known and well accepted good key
     */
    public static boolean isAKey(String key){
        // A null key throws NullPointerException. This list decides which keys
        // enhanceEnvFrmConfigFile accepts from a file. The class loader and authenticator keys are
        // not in it, so a file cannot set them.
        if(key.equals("jmx.remote.profiles"))
            return true;
        if(key.equals("jmx.remote.x.notification.fetch.max"))
            return true;
        if(key.equals("jmx.remote.x.notification.fetch.period"))
            return true;
        if(key.equals("jmx.remote.x.notification.fetch.timeout"))
            return true;
        if(key.equals("jmx.remote.x.notification.buffer.size"))
            return true;
        if(key.equals("jmx.remote.x.client.wait.timeout"))
            return true;
        if(key.equals("jmx.remote.x.client.connected.state.timeout"))
            return true;
        if(key.equals("jmx.remote.x.server.connection.timeout"))
            return true;
        if(key.equals("jmx.remote.x.client.connection.check.period"))
            return true;
        return false;
    }

    /**
     * Retrieves a wrapper class that stores all client configuration
     * attributes required by the PelvibexRMIConnector.
     * @param envMap
     *            Map containing the configurable attributes
     * @return instance of the ClientConfiguration
     */
    public static ClientConfiguration getClientConfiguration(Map envMap){
        // Each value goes through getLongValue, so a malformed string entry throws before the
        // configuration is returned.
        ClientConfiguration cc = new ClientConfiguration();
        cc.setFetchPeriod(getFetchPeriod(envMap));
        cc.setMaxNotifs(getMaxNotifs(envMap));
        cc.setNotifResponseTimeout(getFetchTimeout(envMap));
        cc.setResponseWaitTimeout(getClientWaitTimeout(envMap));
        return cc;
    }

    /**
     * Retrieves a wrapper class that stores all server configuration
     * attributes required by the PelvibexRMIConnector.
     * @param envMap
     *            Map containing the configurable attributes
     * @return instance of the ServerConfiguration
     */
    public static ServerConfiguration getServerConfiguration(Map envMap){
        // Only the buffer size is read for the server side.
        ServerConfiguration sc = new ServerConfiguration();
        sc.setBufferSize(getBufferSize(envMap));
        return sc;
    }

    /**
     * Only entries whose key and value are both Strings are copied. Anything else, such as an
     * ObjectName or a ClassLoader value, is dropped without notice. A null table throws
     * NullPointerException.
     */
    public static Hashtable getStringEnvironment(Hashtable env){
        Hashtable retVal = new Hashtable();
        Enumeration e = env.keys();
        while(e.hasMoreElements()){
            Object key = e.nextElement();
            Object val = env.get(key);
            if(!(key instanceof String && val instanceof String))
                continue;
            retVal.put(key, val);
        }
        return retVal;
    }
    // </editor-fold>

    /**
     * Retrieves classLoader to be used at client side. Returns the default
     * classloader if it is set in the environment, otherwise the current
     * Thread's ContextClassLoader.
     *
     * @param env     Environment
     *
     * @return classLoader used to load client required classes
     * @throws IllegalArgumentException if the default classloader value is not a ClassLoader
     */
    public static ClassLoader resolveClientClassLoader(Map env){
        if(env == null)
            return Thread.currentThread().getContextClassLoader();
        Object cl = env.get("jmx.remote.default.class.loader");
        // A null entry is the same as an absent one: the context class loader is used.
        if(cl == null)
            return Thread.currentThread().getContextClassLoader();
        try {
            return (ClassLoader)cl;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Invalid_instance_given_for_Default_ClassLoader"));
        }
    }

    /**
     * Retrieves classLoader to be used at server side.
     * <OL>
     * <LI> if neither a classloader nor a classloader name is set, the current
     * Thread's ContextClassLoader is returned.
     * <LI> if only 1 of them is set, the corresponding classloader is returned;
     * a classloader name is resolved through the given MBeanServer.
     * <LI> if both are set, an exception is thrown.
     * </OL>
     *
     * @param mbeanserver MBeanServer into which the connector has to be bootstrapped
     * @param map         Environment
     *
     * @return classLoader used to load server required classes
     */
    public static ClassLoader resolveServerClassLoader(MBeanServer mbeanserver, Map map) throws InstanceNotFoundException{
        if(map == null)
            return Thread.currentThread().getContextClassLoader();
        Object classLoaderObj = map.get("jmx.remote.default.class.loader");
        Object classLoaderNameObj = map.get("jmx.remote.default.class.loader.name");
        // Setting both is rejected, because there is no rule to pick one over the other.
        if(classLoaderObj != null && classLoaderNameObj != null)
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Only_one_of_", "jmx.remote.default.class.loader", "jmx.remote.default.class.loader.name"));
        if(classLoaderObj == null && classLoaderNameObj == null)
            return Thread.currentThread().getContextClassLoader();
        //proceed assuming only 1 is set
        if(classLoaderObj != null){
            // Checked with instanceof rather than a cast, so a wrong type gets a message naming
            // both classes.
            if(classLoaderObj instanceof ClassLoader)
                return (ClassLoader)classLoaderObj;
            throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "ClassLoader_object_is_not_an_instance_of_", ClassLoader.class.getName(), classLoaderObj.getClass().getName()));
        }
        //classLoaderName will be non-null
        if(classLoaderNameObj instanceof ObjectName){
            ObjectName objName = (ObjectName)classLoaderNameObj;
            if(mbeanserver == null)
                throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Null_MBeanServer_object"));
            // The MBeanServer throws InstanceNotFoundException if nothing is registered under this
            // name.
            return mbeanserver.getClassLoader(objName);
        }
        throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "ClassLoader_name_is_not_an_instance_of_", ObjectName.class.getName(), classLoaderNameObj.getClass().getName()));
    }

    /**
     * Precedence, from lowest to highest: built-in defaults, then file entries, then env. A
     * returned map is always new; env itself is not modified. A null env throws
     * NullPointerException at putAll, after the file has been read.
     */
    public static Map enhanceEnvFrmConfigFile(Map env, String filename) throws IOException{
        Map retVal = getDefaultEnvironment();
        BufferedReader br = new BufferedReader(new FileReader(filename));
        try {
            String tmp;
            int lineNumber = 0;
            while((tmp = br.readLine()) != null){
                // Counted before the skip checks, so the line numbers in error messages match the
                // file even with blank lines and comments.
                lineNumber++;
                if(tmp.trim().length() == 0 || tmp.trim().startsWith("#"))
                    continue;
                //tmp has row in form : key = value
                StringTokenizer st = new StringTokenizer(tmp.trim(), "=");
                String key;
                String val;
                try {
                    key = st.nextToken().trim();
                    val = st.nextToken().trim();
                } catch (Exception e) {
                    // Raised when the second token is missing (NoSuchElementException), wrapped so
                    // callers see only IOException.
                    throw new IOException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Bad_configuration_file_format_at_line", new Integer(lineNumber), filename));
                }
                if(!isAKey(key))
                    throw new IOException(FMQI18Nutil.getL10NMsg(ConfigLoader.class, "Bad_key_name_at_line", new Integer(lineNumber), filename));
                retVal.put(key, val);
            }
        } finally {
            // Closed even when a bad line aborts parsing.
            br.close();
        }
        // Applied last, so entries in env override both the file and the defaults.
        retVal.putAll(env);
        return retVal;
    }

    /**
     * Gets the maximum number of notifications to be fetched in a single call.
     *
     * @param env
     *            Given environment configuration
     * @return Maximum number of notifications to be fetched, 50 if not set
     */
    protected static int getMaxNotifs(Map env){
        // The cast to int wraps large values, e.g. 4294967346 becomes 50.
        return (int)getLongValue("jmx.remote.x.notification.fetch.max", 50, env);
    }

    /**
     * Gets the time period between two notification fetches.
     *
     * @param env
     *            Given environment configuration
     * @return Fetch period, 10000 if not set
     */
    protected static long getFetchPeriod(Map env){
        return getLongValue("jmx.remote.x.notification.fetch.period", 10000, env);
    }

    /**
     * Gets the timeout to be used before the fetch call returns without a result.
     *
     * @param env
     *            Given environment configuration
     * @return fetch response timeout, 4000 if not set
     */
    protected static long getFetchTimeout(Map env){
        return getLongValue("jmx.remote.x.notification.fetch.timeout", 4000, env);
    }

    /**
     * Gets the client-bufferSize to be used in server-side listeners.
     *
     * @param env
     *            Given environment configuration
     * @return collator buffer size, 100 if not set
     */
    protected static int getBufferSize(Map env){
        // This 100 fallback applies only when the key is absent. The default environment supplies
        // 1000.
        return (int)getLongValue("jmx.remote.x.notification.buffer.size", 100, env);
    }

    /**
     * Gives the timeout to be used by the client call to wait until a
     * response is received. If the timeout expires, an exception is given
     * to the client.
     * @param env
     *              Given environment configuration
     * @return wait-timeout, 4000 if not set
     */
    protected static long getClientWaitTimeout(Map env){
        return getLongValue("jmx.remote.x.client.wait.timeout", 4000, env);
    }

    /**
     * Gives the timeout to be used while waiting for the client to reach
     * the connected state.
     * @param env
     *              Given environment configuration
     * @return connected-state timeout, 1000 if not set
     */
    protected static long getClientWaitConnectedTimeout(Map env){
        return getLongValue("jmx.remote.x.client.connected.state.timeout", 1000, env);
    }
}
