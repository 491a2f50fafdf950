package pelvibex.jms.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class LongTableKeyEnumerator implements Enumeration
{
    int     index;
    int     m_iSize;
    LongMapEntry[] table;
    LongMapEntry entry;

    LongTableKeyEnumerator(LongMapEntry[] table, int iSize)
    {
        this.table = table;
        this.index = table.length;
        this.m_iSize = iSize;
    }

    public int getLength()
    {
        return m_iSize;
    }

    public boolean hasMoreElements()
    {
        while (entry == null && index > 0)
            entry = table[--index];
        return entry != null;
    }

    public Object nextElement()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException("LongTableKeyEnumerator");
        LongMapEntry oldEntry = entry;
        entry = entry.next;
        return Long.valueOf(oldEntry._key);
    }
}
