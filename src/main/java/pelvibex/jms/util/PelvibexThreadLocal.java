/*
 * Keeps one value per thread in a synchronized WeakHashMap keyed by Thread, so a thread's entry
 * need not keep it alive. get falls back to the overridable initialValue and stores its result
 * only if non-null, so a null result is recomputed on every call.
 */
package pelvibex.jms.util;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class PelvibexThreadLocal
{
    private final static int seed=0x0B;
    Object key;

    // Map containing all current values with threads as weak keys
    private Map values;

    public PelvibexThreadLocal(){
        key = new SecureKey();
        values = Collections.synchronizedMap(new WeakHashMap());
    }

    public Object get(){
        Thread t = Thread.currentThread();
        Object value = values.get(t);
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
