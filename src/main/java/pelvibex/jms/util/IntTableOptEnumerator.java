/*
 * Enumerates the values of a chained hash table of IntMapOptEntry buckets, walking the buckets
 * from the last index down to zero and each chain from its head.
 */
package pelvibex.jms.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class IntTableOptEnumerator implements Enumeration
{
    int     index;
    int     m_iSize;
    IntMapOptEntry[] table;
    IntMapOptEntry entry;

    IntTableOptEnumerator(IntMapOptEntry[] table, int iSize)
    {
        this.table = table;
        this.index = table.length;
        this.m_iSize = iSize;
    }

    /**
     * Returns the count given at construction; it is not recounted from the table.
     */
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
        return nextEntry()._value;
    }

    IntMapOptEntry nextEntry()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException(getClass().getSimpleName());
        IntMapOptEntry oldEntry = entry;
        entry = entry.next;
        return oldEntry;
    }
}
