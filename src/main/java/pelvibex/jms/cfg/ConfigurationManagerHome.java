/*
 * Creates IConfigurationManager objects by reflection from a class name, either as one shared
 * instance or as a fresh one per call.
 */
package pelvibex.jms.cfg;

import pelvibex.jms.common.PelvibexException;

public class ConfigurationManagerHome {

    /**
     * Static, so shared by all ConfigurationManagerHome objects; set by the first successful
     * singleton call and never reset.
     */
    private static IConfigurationManager configurationManager = null;

    public ConfigurationManagerHome()
    {
    }
    public IConfigurationManager createSingletonConfigurationManager(String className) throws PelvibexException
    {
        // Once set, later calls return the first instance and ignore className, even a different
        // one; a failed creation leaves it null, so the next call tries again.
        if (configurationManager == null)
        {
            try {
                // The class needs a public no-argument constructor; any failure, including a
                // ClassCastException for a class not implementing the interface, becomes a
                // PelvibexException carrying the cause.
                configurationManager = (IConfigurationManager)Class.forName(className).newInstance();
            }
            catch (Exception e) {
                throw new PelvibexException(CfgErrorCodes.ERR_INVALID_CLASSNAME_ERROR,
                        "Invalid ConfigurationManager class name: "+className, e);
            }
        }
        return configurationManager;
    }

    public IConfigurationManager createConfigurationManager(String className) throws PelvibexException
    {
        try {
            // Always a new instance, independent of the shared one.
            return (IConfigurationManager)Class.forName(className).newInstance();
        }
        catch (Exception e) {
            throw new PelvibexException(CfgErrorCodes.ERR_INVALID_CLASSNAME_ERROR,
                    "Invalid ConfigurationManager class name: "+className, e);
        }
    }

}
