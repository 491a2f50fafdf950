package pelvibex.jms.cfg;

import pelvibex.jms.common.PelvibexException;

import java.util.Hashtable;

/**
 * String-keyed configuration store filled by startup from a file. The shown
 * ConfigurationManagerImpl trims keys and returns null for a missing string. It returns -1 for a
 * missing or unparsable number and false for any value other than "true". elements returns the
 * live table.
 */
public interface IConfigurationManager {

    public abstract void startup(String configFile)
        throws PelvibexException;

    public abstract String get(String key)
        throws PelvibexException;

    public abstract int getValueAsInt(String key)
        throws PelvibexException;

    public abstract long getValueAsLong(String key)
        throws PelvibexException;

    public abstract boolean getValueAsBoolean(String key)
        throws PelvibexException;

    public abstract String put(String key, String value)
        throws PelvibexException;

    public abstract java.util.Hashtable elements();

    public abstract Object getObject(String key)
        throws PelvibexException;

    public abstract Object putObject(String key, Object obj)
        throws PelvibexException;
}
