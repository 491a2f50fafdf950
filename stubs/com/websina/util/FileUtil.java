/*
 * Stand-in for com.websina.util.FileUtil of JLicense (not served by any
 * registry): reads an ordered name=value file, found as a file or on the
 * class path.
 */
package com.websina.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Properties;

public class FileUtil
{
    private URL m_url;

    public FileUtil(String name) throws FileNotFoundException
    {
        try
        {
            File file = new File(name);
            if (file.isFile())
                m_url = file.toURI().toURL();
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(name);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (m_url == null && loader != null)
            m_url = loader.getResource(name);
        if (m_url == null)
            m_url = FileUtil.class.getClassLoader().getResource(name);
        if (m_url == null)
            throw new FileNotFoundException(name);
    }

    /**
     * Reads the lines "name=value" in their order: names into the list, values
     * into the properties; blank lines and lines starting with # or ! are skipped.
     */
    public void read(List names, Properties values) throws IOException
    {
        InputStream in = m_url.openStream();
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = unescape(line.trim());
                if (line.length() == 0 || line.startsWith("#") || line.startsWith("!"))
                    continue;
                int eq = line.indexOf('=');
                String name = (eq < 0 ? line : line.substring(0, eq)).trim();
                if (!values.containsKey(name))
                    names.add(name);
                values.setProperty(name, eq < 0 ? "" : line.substring(eq + 1).trim());
            }
        }
        finally
        {
            in.close();
        }
    }

    private static String unescape(String line)
    {
        StringBuffer result = new StringBuffer(line.length());
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '\\' && i + 5 < line.length() && line.charAt(i + 1) == 'u')
            {
                try
                {
                    result.append((char) Integer.parseInt(line.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                }
                catch (NumberFormatException e)
                {
                }
            }
            result.append(c);
        }
        return result.toString();
    }
}
