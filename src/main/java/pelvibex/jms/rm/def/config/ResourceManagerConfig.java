/*
 * Holds the locale and resource-bundle settings. The setters store language, country, variant and
 * base names, and getLocale builds a Locale from the first three on its first call and caches it.
 * A delimited string of base names is stored as given and also split into a list.
 */
package pelvibex.jms.rm.def.config;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class is to hold the configuration values for the Resource Manager
 */
public class ResourceManagerConfig
{
    Locale m_locale = null;
    ArrayList m_baseNames = null;
    String m_baseNamesList = null;
    String m_basePackage = "pelvibex.jms";
    String m_resourceName = "Bundle";
    private String language = null;
    private String country = null;
    private String variant = null;

    public ResourceManagerConfig()
    {
        m_baseNames = new ArrayList();
    }

    public Locale getLocale()
    {
        // The Locale is built once, so setting language, country or variant after the first call
        // does not change the result.
        if (m_locale == null)
        {
            // Picks the most specific constructor the set fields allow, for example language "fr",
            // country "CA" and variant null give new Locale("fr", "CA"); a country without a
            // language is ignored.
            if (language == null)
                m_locale = Locale.getDefault();
            else if (country == null)
                m_locale = new Locale(language);
            else if (variant == null)
                m_locale = new Locale(language, country);
            else
                m_locale = new Locale(language, country, variant);
        }
        return m_locale;
    }

    public ArrayList getCommonBaseNameList()
    {
        return m_baseNames;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getCountry()
    {
        return country;
    }

    public String getVariant()
    {
        return variant;
    }

    public String getCommonBaseNames()
    {
        return m_baseNamesList;
    }

    public String getResourceName()
    {
        return m_resourceName;
    }

    public String getBasePackage()
    {
        return m_basePackage;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    public void setVariant(String variant)
    {
        this.variant = variant;
    }

    public void setCommonBaseNames(String m_baseNamesList)
    {
        this.m_baseNamesList = m_baseNamesList;
        // Commas, spaces and tabs all split, and runs of them make no empty tokens, so "core,
        // ui\tmsg" gives core, ui and msg.
        StringTokenizer tokenizer = new StringTokenizer(m_baseNamesList, ", \t");
        // Tokens are appended to the existing list, so each call adds to earlier names and keeps
        // duplicates.
        while (tokenizer.hasMoreTokens())
            m_baseNames.add(tokenizer.nextToken());
    }

    public void setResourceName(String m_resourceName)
    {
        this.m_resourceName = m_resourceName;
    }

    public void setBasePackage(String m_basePackage)
    {
        this.m_basePackage = m_basePackage;
    }
}
