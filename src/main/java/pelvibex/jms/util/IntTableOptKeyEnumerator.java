/*
 * Walks the table the same way as its parent, but yields each entry's int key boxed as an Integer.
 */
package pelvibex.jms.util;

class IntTableOptKeyEnumerator extends IntTableOptEnumerator
{
    IntTableOptKeyEnumerator(IntMapOptEntry[] table, int iSize)
    {
        super(table, iSize);
    }

    public Object nextElement()
    {
        return Integer.valueOf(nextEntry()._key);
    }
}
