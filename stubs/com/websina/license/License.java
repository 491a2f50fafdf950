/*
 * Stand-in for com.websina.license.License of JLicense (not served by any
 * registry): the ordered features of a licence file and its signature.
 */
package com.websina.license;

import com.websina.util.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class License
{
    private static final String EXPIRATION = "Expiration";
    private static final String SIGNATURE = "Signature";

    private String m_path;
    private List m_names = new ArrayList();
    private Properties m_features = new Properties();

    private License(String path)
    {
        m_path = path;
    }

    public static License newLicense(String path)
    {
        return new License(path);
    }

    /**
     * Reads a licence file (a file, else a class path resource).
     */
    public static License load(String path) throws IOException
    {
        License license = new License(path);
        new FileUtil(path).read(license.m_names, license.m_features);
        return license;
    }

    public void setFeature(String name, String value)
    {
        if (!m_features.containsKey(name))
            m_names.add(name);
        m_features.setProperty(name, value);
    }

    public String getFeature(String name)
    {
        return m_features.getProperty(name);
    }

    public void setExpiration(String expiration)
    {
        setFeature(EXPIRATION, expiration);
    }

    public String getExpiration()
    {
        return getFeature(EXPIRATION);
    }

    public void setSignature(String signature)
    {
        setFeature(SIGNATURE, signature);
    }

    public String getSignature()
    {
        return getFeature(SIGNATURE);
    }

    /**
     * @return the signed text: every feature but the signature, "name=value\n"
     * in order, characters beyond ASCII as \\uXXXX
     */
    public String format()
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < m_names.size(); i++)
        {
            String name = (String) m_names.get(i);
            if (name.length() == 0 || SIGNATURE.equals(name))
                continue;
            escape(text, name);
            text.append('=');
            escape(text, m_features.getProperty(name));
            text.append('\n');
        }
        return text.toString();
    }

    /**
     * Writes the signed licence file.
     */
    public void create() throws Exception
    {
        if (getSignature() == null)
            throw new IllegalStateException("The license is not signed: " + m_path);
        Writer writer = new OutputStreamWriter(new FileOutputStream(m_path), "UTF-8");
        try
        {
            writer.write(format() + SIGNATURE + "=" + getSignature() + "\n");
        }
        finally
        {
            writer.close();
        }
    }

    private static void escape(StringBuffer text, String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c < 0x80)
                text.append(c);
            else
                text.append(String.format("\\u%04x", (int) c));
        }
    }
}
