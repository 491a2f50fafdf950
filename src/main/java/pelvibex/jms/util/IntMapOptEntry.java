package pelvibex.jms.util;

/**
 * Bucket chain node. next links entries whose keys share a bucket index.
 */
class IntMapOptEntry 
{
	/** 
     * The key of this object.
     */
    int _key;

	/** 
	 * The value of the mapping.
	 */
	Object _value;

	/**
	 * The next entry in the hash table.
	 */
	IntMapOptEntry next;
}
