/*
 * Adds recency ordering to PelvibexListImpl: touch removes a node or data item and pushes it to
 * the back, so the most recently touched sits last. It returns false, leaving the list as it was,
 * when removal finds nothing.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.util.PelvibexListImpl;
import pelvibex.jms.util.IPelvibexListNode;

public class LRUListImpl extends PelvibexListImpl {
    public synchronized boolean touch(IPelvibexListNode node) throws PelvibexException {
        if(remove(node) == null) {
            return false;
        }

        pushBack(node);
        return true;
    }

    public synchronized boolean touch(Object data) throws PelvibexException {
        if(remove(data) == null)
            return false;

        pushBack(data);
        return true;
    }
}
