/*
 * Builds a Hashtable copy of a map, which may be null; the constructor goes through putAll, which
 * sends each entry through the filtering put, since Hashtable itself rejects null keys and values.
 */
package pelvibex.jmx.connector.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Hashtable that accepts a null map and skips null keys and values.
 */
public class SmartHashtable extends Hashtable {
    public SmartHashtable(Map map) {
        super();
        putAll(map);
    }

    public synchronized Object put(Object key, Object value) {
        if (key == null || value == null)
            return null;
        return super.put(key, value);
    }

    public synchronized void putAll(Map map) {
        if (map == null)
            return;
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }
}
