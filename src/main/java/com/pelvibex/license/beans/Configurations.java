package com.pelvibex.license.beans;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the licensing application, read from the class path
 * resource <code>Configurations.properties</code> beside this class; a system
 * property of the same name overrides a setting.
 */
public class Configurations
{
    /**
     * Created on first use by getInstance, so the properties file is read once only.
     */
    private static Configurations m_instance;

    private Properties m_properties = new Properties();

    private Configurations()
    {
        InputStream in = Configurations.class.getResourceAsStream("Configurations.properties");
        try
        {
            // With no resource file, every setting comes from system properties alone.
            if (in != null)
            {
                m_properties.load(in);
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Can not read Configurations.properties", e);
        }
    }

    public static synchronized Configurations getInstance()
    {
        if (m_instance == null)
            m_instance = new Configurations();
        return m_instance;
    }

    public String getProperty(String name)
    {
        // A system property wins even when it is blank, and a blank value counts as unset, so
        // -DEMAIL_PORT=" " hides the file's EMAIL_PORT.
        String value = System.getProperty(name, m_properties.getProperty(name));
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    /**
     * @return the folder of the licence factory's key file, the working folder by default
     */
    public String getCfgPath()
    {
        String path = getProperty("CFG_PATH");
        return path != null ? path : System.getProperty("user.dir");
    }

    public String getLicenseOutputDir()
    {
        String path = getProperty("LICENSE_OUTPUT_DIR");
        // Like CFG_PATH, this falls back to the working folder when unset or blank.
        return path != null ? path : System.getProperty("user.dir");
    }

    /**
     * @return the JNDI name of the data source under java:comp/env
     */
    public String getDataSourceName()
    {
        return getProperty("DATASOURCE_NAME");
    }

    /**
     * @return the base URL of the application's pages, ending with "/"
     */
    public String getWebServerBaseUrl()
    {
        return getProperty("WEB_SERVER_BASE_URL");
    }
}
