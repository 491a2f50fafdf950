package pelvibex.jms.util;

import java.util.Enumeration;

/**
 * Chained hash table from long keys to non-null values. Every method that touches the table,
 * except isEmpty and size, holds the instance lock.
 */
public class LongMap 
{
    /** The hash table data. */
    private transient LongMapEntry table[];

    /** The total number of mappings in the hash table. */
    private transient int count;

    /**
     * Rehashes the table when count reaches this threshold.
     */
    private int threshold;

    /** The load factor for the hashtable. */
    private float loadFactor;

    /**
     * Constructs a new, empty hashtable with the specified initial capacity
     * and the specified load factor.
     * @param initialCapacity the initial number of buckets
     * @param loadFactor the load factor of the hashtable
     */
    public LongMap(int initialCapacity, float loadFactor) 
    {
        super();
        this.loadFactor = loadFactor;
        this.table = new LongMapEntry[initialCapacity];
        threshold = (int)(initialCapacity * loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity.
     * @param      initialCapacity   the initial number of buckets.
     */
    public LongMap(int initialCapacity) 
    {
        this(initialCapacity, (float) 0.76);
    }
    /**
    * Constructs a new, empty hashtable with a default capacity and load
    * factor.
    */
    public LongMap() 
    {
        this(72, (float) 0.76);
    }

    /**
     * Tests if this hashtable maps no keys to values.
     * @return <code>true</code> if this hashtable maps no keys to values;
     *			<code>false</code> otherwise.
     */
    public boolean isEmpty() 
    {
        return count == 0;
    }

    /**
     * Returns the value to which the key is mapped in this hashtable.
     * @param key a key in the hashtable.
     * @return the value to which the key is mapped in this hashtable;
     * <code>null</code> if the key is not mapped to any value in
     *			this hashtable.
     * @see     java.util.Hashtable#put(Object, Object)
     */
    public synchronized Object get(long key) 
    {
        LongMapEntry tab[] = table;
        // The cast applies before the mask, so only the low 32 bits choose the bucket. Keys 5 and
        // 5 + 2^32 both land in bucket 5 of 72, and key -1 lands in bucket 55.
        for (LongMapEntry e = tab[((int) key & 0x7FFFFFFF) % tab.length] ; e != null ; e = e.next) 
        {
            if (e._key == key)
                return e._value;
        }
        return null;
    }

    /**
     * Returns the number of keys in the hashtable.
     *
     * @return  the number of keys in the hashtable.
     */
    public int size() 
    {
        return count;
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     * This operation is more expensive than the <code>containsKey</code>
     * method.
     * @param value a value to search for.
     * @return <code>true</code> if and only if some key maps to the
     *		<code>value</code> argument in this hashtable as
     *		determined by the <code>equals</code> method;
     *		<code>false</code> otherwise.
     */
    public synchronized boolean contains(Object value) 
    {
        if (value == null)
            throw new NullPointerException();

        LongMapEntry tab[] = table;
        for (int i = tab.length ; i-- > 0 ;) 
        {
            for (LongMapEntry e = tab[i] ; e != null ; e = e.next) 
            {
                // put rejects null, so entries it stores have a non-null value and equals can be
                // called on them directly.
                if (e._value.equals(value)) 
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     * @param   key  possible key.
     * @return  <code>true</code> if and only if the specified object is a key in
     *		this hashtable; <code>false</code> otherwise.
     * @see     Hashtable#contains(Object)
     */
    public synchronized boolean containsKey(long key) 
    {
        LongMapEntry tab[] = table;
        for (LongMapEntry e = tab[((int) key & 0x7FFFFFFF) % tab.length] ; e != null ; e = e.next) 
        {
            if (e._key == key) 
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable. The value cannot be
     * <code>null</code>. An existing mapping is left unchanged.
     * @param key the hashtable key.
     * @param value the value.
     * @return always <code>null</code>.
     * @exception  NullPointerException  if the value is <code>null</code>.
     * @see     Object#equals(Object)
     * @see     Hashtable#get(Object)
     */
    public synchronized Object put(long key, Object value) 
    {
        // Make sure the value is not null
        if (value == null) 
        {
            throw new NullPointerException();
        }
        else if(containsKey(key))
        {
            // An existing key keeps its old value, and null is returned, the same result as a
            // fresh insert. Callers use containsKey or get to tell the two cases apart.
            return null;
        }
        else 
        {			    
            LongMapEntry tab[] = table;
            int index = ((int) key & 0x7FFFFFFF) % tab.length;
            // Checked before inserting. At the threshold the table grows first, then put starts
            // over, so the index is recomputed for the new length and the key check repeats.
            if (count >= threshold) 
            {
                // Rehash the table if the threshold is exceeded
                remap();
                return put(key, value);
            }

            // Creates the new entry.
            LongMapEntry e = new LongMapEntry();
            e._key = key;
            e._value = value;
            // New entries go to the head of their bucket chain.
            e.next = tab[index];
            tab[index] = e;
            count++;
            return null;
        }
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not in the hashtable.
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *		or <code>null</code> if the key did not have a mapping.
     */
    public synchronized Object remove(long key) 
    {
        LongMapEntry tab[] = table;
        int index = ((int) key & 0x7FFFFFFF) % tab.length;
        LongMapEntry e = tab[index];
        for (LongMapEntry prev = null ; e != null ; prev = e, e = e.next) 
        {
            if (e._key == key) 
            {
                // prev is null only when the match is the first entry of its bucket, so the bucket
                // head itself is replaced.
                if (prev != null) 
                {
                    prev.next = e.next;
                }
                else 
                {
                    tab[index] = e.next;
                }
                count--;
                return e._value;
            }
        }
        return null;
    }
    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear() 
    {
        LongMapEntry tab[] = table;
        // Keeps the current bucket count, so capacity reached by earlier growth stays allocated.
        for (int index = tab.length; --index >= 0; )
            tab[index] = null;
        count = 0;
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     * @see     java.util.Hashtable#keys()
     */
    public synchronized Enumeration elements() 
    {
        // The count passed in is a value taken under the lock. Later puts and removes do not
        // change it.
        return new LongTableEnumerator(table, count);
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     * @return  an enumeration of the keys in this hashtable.
     * @see     java.util.Enumeration
     * @see     java.util.Hashtable#elements()
     */
    public synchronized Enumeration keys() 
    {
        return new LongTableKeyEnumerator(table, count);
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity.  This method is called automatically when the
     * number of keys in the hashtable exceeds this hashtable's capacity
     * and load factor.
     */
    protected void remap() 
    {
        // Not synchronized itself; put calls it while holding the lock. Entries are relinked
        // rather than copied, and each chain ends up in reverse order.
        LongMapEntry oldTable[] = table;
        int oldCapacity = table.length;
        // Growth is 2n+1: 72 buckets become 145, with threshold (int)110.2 = 110.
        int newCapacity = oldCapacity * 2 + 1;
        LongMapEntry newTable[] = new LongMapEntry[newCapacity];

        threshold = (int)(newCapacity * loadFactor);
        table = newTable;

        for (int i = oldCapacity ; i-- > 0 ;) 
        {
            for (LongMapEntry old = oldTable[i] ; old != null ; ) 
            {
                LongMapEntry e = old;
                old = old.next;

                // Must use the same low-32-bit index as get and put, or entries would not be found
                // after growth.
                int index = ((int) e._key & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }
}
