/*
 * Same bucket walk as its parent, but yields each entry's long key boxed as a Long.
 */
package pelvibex.jms.util;

class LongTableKeyEnumerator extends LongTableEnumerator
{
    LongTableKeyEnumerator(LongMapEntry[] table, int iSize)
    {
        super(table, iSize);
    }

    public Object nextElement()
    {
        return Long.valueOf(nextEntry()._key);
    }
}
