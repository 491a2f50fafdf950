package com.pelvibex.license.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * A record of the licensing database: its status code and its field values,
 * which fill the <code>%%NAME</code> tags of the e-mail templates; the field
 * <code>EMAIL</code> is its mail address.
 */
public class Record
{
    private int m_statusCode;
    /**
     * Values must be strings, as getField casts them.
     */
    private Map m_fields = new HashMap();

    public int getStatusCode()
    {
        return m_statusCode;
    }

    public String getField(String name)
    {
        return (String) m_fields.get(name);
    }

    public void setField(String name, String value)
    {
        m_fields.put(name, value);
    }

    public Map getFields()
    {
        // Returns the live map, not a copy, so changes show in the record.
        return m_fields;
    }
}
