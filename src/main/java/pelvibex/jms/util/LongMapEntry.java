package pelvibex.jms.util;

/**
 * Bucket chain node. next links entries whose keys share a bucket index.
 */
class LongMapEntry 
{
    /** 
     * The key of this object.
     */
    long _key;

    /** 
     * The value of the mapping.
     */
    Object _value;

    /**
     * The next entry in the hash table.
     */
    LongMapEntry next;
}
