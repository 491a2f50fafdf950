package pelvibex.jms.util.msg;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Enumerates the names of the properties of a message, as they were
 * when the enumeration was made.
 */
public class Keys implements Enumeration
{
    private Object[] m_keys;
    private int m_index = 0;

    public Keys(Set keys)
    {
        // Copied into a new array here, so later changes to the set do not affect the enumeration.
        m_keys = keys.toArray();
    }

    public boolean hasMoreElements()
    {
        return m_index < m_keys.length;
    }

    public Object nextElement()
    {
        if (m_index >= m_keys.length)
            throw new NoSuchElementException("Keys");
        return m_keys[m_index++];
    }
}
