/*
 * Enumerates a chained hash table of IntMapEntry buckets, from the last bucket down to the first
 * and along each bucket's chain. nextEntry supplies the entries, and nextElement turns each one
 * into its value.
 */
package pelvibex.jms.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class IntTableEnumerator implements Enumeration
{
    int     index;
    int     m_iSize;
    IntMapEntry[] table;
    IntMapEntry entry;

    IntTableEnumerator(IntMapEntry[] table, int iSize)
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
        // Skips empty buckets only while no entry is pending, so repeated calls neither skip nor
        // consume entries.
        while (entry == null && index > 0)
            entry = table[--index];
        return entry != null;
    }

    public Object nextElement()
    {
        return nextEntry()._value;
    }

    IntMapEntry nextEntry()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException(getClass().getSimpleName());
        IntMapEntry oldEntry = entry;
        entry = entry.next;
        return oldEntry;
    }
}
