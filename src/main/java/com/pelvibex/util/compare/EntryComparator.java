package com.pelvibex.util.compare;

import java.util.Comparator;
import java.util.Map;

/**
 * A simple comparator for map entries
 */
public class EntryComparator extends AnyComparator {
    private Comparator delegate;
    /**
     * Keys are compared unless the two-argument constructor says otherwise.
     */
    private boolean compareKeys = true;

    /**
     * @param delegate the comparator with which keys are compared.
     */
    public EntryComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    /**
     * @param delegate the comparator with which keys or values are compared depending on the value of compareKeys.
     * @param compareKeys specifies whether keys or values are compared.
     */
    public EntryComparator(Comparator delegate, boolean compareKeys) {
        this.delegate = delegate;
        this.compareKeys = compareKeys;
    }

    /**
     * Nulls are already handled by the base class. A ClassCastException, whether from the entry
     * casts or from the delegate, falls back to the generic comparison.
     */
    protected int doNonNullCompare(Object a, Object b) {
        try {
            return compareKeys?delegate.compare(((Map.Entry) a).getKey(),
                    ((Map.Entry) b).getKey()):delegate.compare(((Map.Entry) a).getValue(),
                    ((Map.Entry) b).getValue());
        } catch(ClassCastException e) {
            // not entries: fall back to the generic comparison
        }
        return super.doNonNullCompare(a, b);
    }
}
