package pelvibex.jms.util;

import java.util.Enumeration;
import java.util.LinkedList;

/**
 * Long-keyed map kept as one LinkedList scanned from the front, with no hashing. Lookups, puts and
 * removes cost time linear in the number of entries.
 */
public class LongLLMap 
{
    /** The list of entries. */
    private transient LinkedList entries;

    /** The total number of mappings in the map. */
    private transient int count;

    /**
     * Threshold computed from the initial capacity and load factor.
     */
    private int threshold;

    /** The load factor for the map. */
    private float loadFactor;

    private int initialCapacity;
    /**
     * Constructs a new, empty map with the specified initial capacity
     * and the specified load factor.
     * @param initialCapacity the initial capacity
     * @param loadFactor the load factor of the map
     */
    public LongLLMap(int initialCapacity, float loadFactor) 
    {
        this.loadFactor = loadFactor;
        this.initialCapacity = initialCapacity;
        entries = new LinkedList();
        threshold = (int)(initialCapacity * loadFactor);
        count =0;
    }

    /**
     * Constructs a new, empty map with the specified initial capacity.
     * @param      initialCapacity   the initial capacity.
     */
    public LongLLMap(int initialCapacity) 
    {
        this(initialCapacity, (float) 0.76);
    }
    /**
    * Constructs a new, empty map with a default capacity and load
    * factor.
    */
    public LongLLMap() 
    {
        this(72, (float) 0.76);
    }

    /**
     * Tests if this map maps no keys to values.
     * @return <code>true</code> if this map maps no keys to values;
     *			<code>false</code> otherwise.
     */
    public boolean isEmpty() 
    {
        return count == 0;
    }

    /**
     * Returns the value to which the key is mapped in this map.
     * @param key a key in the map.
     * @return the value to which the key is mapped in this map;
     * <code>null</code> if the key is not mapped to any value in
     *			this map.
     * @see     java.util.Hashtable#put(Object, Object)
     */
    public synchronized Object get(long key) 
    {
        // LinkedList.get walks nodes from the nearer end on every call, so a full scan of n
        // entries visits on the order of n squared nodes.
        for (int iIndex = 0; iIndex < entries.size (); iIndex++) 
        {
            LongLLMapEntry oEntry = (LongLLMapEntry)entries.get (iIndex);
            if(oEntry._key == key)
                return oEntry._value;
        }

        return null;
    }

    /**
     * Returns the number of keys in the map.
     *
     * @return  the number of keys in the map.
     */
    public int size() 
    {
        return count;
    }

    /**
     * Tests if some key maps into the specified value in this map.
     * This operation is more expensive than the <code>containsKey</code>
     * method.
     * @param value a value to search for.
     * @return <code>true</code> if and only if some key maps to the
     *		<code>value</code> argument in this map as
     *		determined by the <code>equals</code> method;
     *		<code>false</code> otherwise.
     */
    public synchronized boolean contains(Object value) 
    {
        if (value == null)
            throw new NullPointerException();

        // put rejects null, so every stored value is non-null and equals can be called on it.
        for (int iIndex = 0; iIndex < entries.size (); iIndex++) 
        {
            if( (((LongLLMapEntry)entries.get (iIndex))._value).equals(value) ) 
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests if the specified object is a key in this map.
     * @param   key  possible key.
     * @return  <code>true</code> if and only if the specified object is a key in
     *		this map; <code>false</code> otherwise.
     * @see     Hashtable#contains(Object)
     */
    public synchronized boolean containsKey(long key) 
    {
        for (int iIndex = 0; iIndex < entries.size (); iIndex++) 
        {
            if (((LongLLMapEntry)entries.get (iIndex))._key == key) 
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this map. The value cannot be
     * <code>null</code>. An existing mapping is left unchanged.
     * @param key the map key.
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
            // An existing key keeps its old value, and the caller gets null, the same result as a
            // fresh insert. containsKey or get tells the two cases apart.
            return null;
        }
        else 
        {			    
            LongLLMapEntry oEntry = new LongLLMapEntry();
            oEntry._key = key;
            oEntry._value = value;
            // Appended at the end, so the list keeps insertion order. The enumerators walk it from
            // the end, newest first.
            entries.add (oEntry);
            // count must always equal entries.size(); every add and remove changes both.
            count++;
            return null;
        }
    }

    /**
     * Removes the key (and its corresponding value) from this
     * map. This method does nothing if the key is not in the map.
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this map,
     *		or <code>null</code> if the key did not have a mapping.
     */
    public synchronized Object remove (long key) 
    {
        for (int iIndex = 0; iIndex < entries.size (); iIndex++) 
        {
            // put never stores a key twice, so the first match is the only mapping and the method
            // can return right after removing it.
            if(((LongLLMapEntry)entries.get (iIndex))._key==key) 
            {
                LongLLMapEntry oEntry = (LongLLMapEntry) entries.remove (iIndex);

                count--;

                return oEntry._value;
            }
        }
        return null;
    }

    /**
     * Clears this map so that it contains no keys.
     */
    public synchronized void clear() 
    {
        entries.clear();
        count = 0;
    }

    /**
     * Returns an enumeration of the values in this map.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     * @return  an enumeration of the values in this map.
     * @see     java.util.Enumeration
     * @see     java.util.Hashtable#keys()
     */
    public synchronized Enumeration elements() 
    {
        // Passes the live list and the current count. Adding or removing entries during
        // enumeration shifts the indices the enumerator reads.
        return new LongQueueTableEnumerator(entries, count);
    }

    /**
     * Returns an enumeration of the keys in this map.
     * @return  an enumeration of the keys in this map.
     * @see     java.util.Enumeration
     * @see     java.util.Hashtable#elements()
     */
    public synchronized Enumeration keys() 
    {
        return new LongQueueTableKeyEnumerator (entries, count);
    }

}
