/*
 * Per-thread value store keyed by Thread objects in one Hashtable. get falls back to initialValue,
 * which subclasses can override, and stores that value only when it is non-null. set stores
 * directly, so set(null) throws, because Hashtable rejects null values.
 */
package pelvibex.jms.util;

import java.util.Hashtable;

public class PelvibexThreadLocal
{
    private final static int seed=0x0B;
    Object key;

    // Hashtable containing all current values with threads as key
    private Hashtable values;

    public PelvibexThreadLocal(){
        key = new SecureKey();
        values = new Hashtable();
    }

    public Object get(){
        Thread t = Thread.currentThread();
        Object value = values.get(t);
        // A null result is not cached, so initialValue runs again on every get until a non-null
        // value appears.
        if(value == null){
            value = initialValue();
            if(value != null){
                values.put(t,value);
            }
        }
        return value;
    }

    public void set(Object object){
        Thread t = Thread.currentThread();
        values.put(t,object);
    }

    protected Object initialValue(){
        return null;
    }

    class SecureKey{

        PelvibexThreadLocal threadLocal(){
            return PelvibexThreadLocal.this;
        }
    }
}
