package pelvibex.jms.util;

/**
 * List element for LongLLMap. Order comes from the LinkedList, so there is no link field.
 */
class LongLLMapEntry 
{
    /** 
     * The key of this object.
     */
    long _key;

    /** 
     * The value of the mapping.
     */
    Object _value;
}
