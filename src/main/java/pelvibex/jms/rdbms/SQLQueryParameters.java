/*
 * Wraps one typed query parameter: each setter stores the value and records its type code, and the
 * matching getter casts it back, so readers check getType() before choosing a getter.
 */
package pelvibex.jms.rdbms;

import java.sql.Timestamp;

/**
 *  This class holds the query attributes in encapsulated form
 */

public class SQLQueryParameters
{
    /**
     * Type codes for m_javaType; 0 means no value has been set, as after construction or
     * clearAllElements.
     */
    public static final int  SHORT       = 1;
    public static final int  INTEGER     = 2;
    public static final int  LONG        = 3;
    public static final int  FLOAT       = 4;
    public static final int  DOUBLE      = 5;
    public static final int  STRING      = 6;
    public static final int  BYTE_ARRAY  = 7;
    public static final int  TIMESTAMP   = 8;

    int           m_javaType = 0;
    Object        m_value = null;

    public SQLQueryParameters()
    {
    }

    public int getType()
    {
        return m_javaType;
    }

    /**
     * Throws ClassCastException if the stored value is not an Integer, for example after
     * setValueAsLong, and NullPointerException when nothing is set.
     */
    public int getValueAsInt()
    {
        return ((Integer)m_value).intValue();
    }

    public long getValueAsLong()
    {
        return ((Long)m_value).longValue();
    }

    public String getValueAsString()
    {
        return (String)m_value;
    }

    public byte[] getValueAsBytes()
    {
        return (byte[])(byte[])m_value;
    }

    public Timestamp getValueAsTime()
    {
        return (Timestamp)m_value;
    }

    public void setValueAsInt( int value )
    {
        m_value = new Integer( value );
        m_javaType = INTEGER;
    }

    public void setValueAsLong( long value )
    {
        m_value = new Long( value );
        m_javaType = LONG;
    }

    /**
     * The array is stored by reference, so later changes to it show through getValueAsBytes.
     */
    public void setValueAsBytes( byte [] value )
    {
        m_value = value;
        m_javaType = BYTE_ARRAY;
    }

    public void setValueAsString( String value )
    {
        m_value = value;
        m_javaType = STRING;
    }

    /**
     * Takes epoch milliseconds, not a Timestamp, and stores a new Timestamp built from them.
     */
    public void setValueAsTime( long value )
    {
        m_value = new Timestamp( value );
        m_javaType = TIMESTAMP;
    }

    public void clearAllElements()
    {
        m_value = null;
        m_javaType = 0;
    }
}
