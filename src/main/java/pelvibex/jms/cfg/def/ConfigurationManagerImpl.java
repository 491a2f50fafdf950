package pelvibex.jms.cfg.def;

import pelvibex.jms.cfg.CfgErrorCodes;
import pelvibex.jms.cfg.IConfigurationManager;
import pelvibex.jms.common.PelvibexException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This IConfigurationManager is used to get the configuration information that is
 * specific to the PelvibexServer.
 */
public class ConfigurationManagerImpl implements IConfigurationManager, CfgErrorCodes
{
    /**
     * Properties is a Hashtable, so strings and putObject values share one map. getProperty
     * returns null for non-String values, so get() cannot read them.
     */
    private  Properties config = new Properties();
    private  String configFile;

    /**
     * Get the configuration value for the specified key.
     * @param key key for the desired configuration data element
     * @return the desired configuration data element or null if it is not found
     */
    public String get(String key)throws PelvibexException
    {
        //Always returns a String.
        return (String)config.getProperty(key.trim());
    }
    /**
     * Returns the value for the given key as an integer. The configuration
     * manager should convert the string value as returned by the get(key) method
     * to an integer before returning it. If the value for a key returned
     * by the get method is null or is not an integer; it returns -1.
     * @param key property to be retrieved
     * @return the int value for the key specified.
     */
    public int getValueAsInt(String key)throws PelvibexException
    {
        String value=get(key);
        // -1 means both not found and not a number, so a stored "-1" looks the same as a missing
        // key. Values set through put are not trimmed, so " 5" gives -1.
        int res=-1;
        try
        {
            if(value != null) res =Integer.parseInt(value);
        }catch(NumberFormatException nge)
        {
        }
        return res;
    }
    /**
     * Returns the value for the given key as a long. The configuration
     * manager should convert the string value as returned by the get(key) method
     * to an long before returning it. If the value for a key returned
     * by the get method is null or is not a long; it returns -1.
     * @param key property to be retrieved
     * @return the long value of the key specified.
     */
    public long getValueAsLong(String key)throws PelvibexException
    {
        String value=get(key);
        // -1 means both not found and not a number, so a stored "-1" looks the same as a missing
        // key. Values set through put are not trimmed.
        long res=-1;
        try
        {
            if(value != null) res =Long.parseLong(value);
        }catch(NumberFormatException nge)
        {
        }
        return res;
    }
    /**
     * Returns the value for the given key as a boolean. The configuration
     * manager should convert the string value as returned by the get(key) method
     * to a boolean before returning it. If the value for a key returned
     * by the get method is null or is not a valid boolean value (true/false)
     * it returns false.
     * @param key property to be retrieved
     * @return the boolean value of the key specified
     */
    public boolean getValueAsBoolean(String key)throws PelvibexException
    {
        String str=get(key);
        boolean res=false;
        // Only "true" in any letter case gives true. "yes", "1" or " true" with a space give
        // false.
        if (str != null && str.equalsIgnoreCase("true"))
            res=true;
        return res;
    }
    /**
     * Get a generic configuration object keyed by the point of use.
     * @param key Configuration data to return
     * @return The desired data or null if it is not found
     */
    public Object getObject(String key)throws PelvibexException
    {
        // A null key throws NullPointerException from trim, as in every keyed method here.
        return config.get(key.trim());
    }

    public void startup(String configFile)throws PelvibexException
    {
        // A null path leaves both the existing configuration and configFile unchanged.
        if(configFile == null)
            return;
        this.configFile = configFile;

        InputStream fis = null;
        try
        {
            fis = new FileInputStream(this.configFile);
        }
        catch(IOException ioe)
        {
            // A missing file is not an error. The map keeps whatever it already held.
            System.out.println("Unable to locate configuration file. Using default configuration...");
        }

        try
        {
            Properties props = null;

            if(fis != null)
            {
                props = new Properties();
                // Properties.load with an InputStream reads the file as ISO 8859-1.
                props.load(fis);
                fis.close();
                fis = null;
            }

            if(props != null)
            {
                Enumeration keys = props.propertyNames();
                String key, value;
                while(keys.hasMoreElements())
                {
                    key = (String)keys.nextElement();
                    value = props.getProperty(key);
                    // File entries are added to the map and override existing keys, but never
                    // remove other entries. Both keys and values are trimmed.
                    config.put(key.trim(),value.trim());
                }
            }

        }catch(IOException ioe)
        {
            throw new PelvibexException(ERR_SERVER_PROPERTIES_LOAD_FAILURE,
                                       "Unable to load from FileInputStream: "+fis.toString(), ioe);
        }
    }

    public String put(String key, String value) throws PelvibexException
    {
        // Unlike startup, the value is stored without trimming. Hashtable throws
        // NullPointerException on a null value.
        return (String)config.put(key.trim(), value);
    }

    public Hashtable elements()
    {
        // Returns the live backing map, not a copy, so changes to it change this manager.
        return config;
    }

    public Object putObject(String key, Object obj) throws PelvibexException
    {
        // A non-String object stored here is visible to getObject, but get() returns null for that
        // key.
        return config.put(key.trim(), obj);
    }
}
