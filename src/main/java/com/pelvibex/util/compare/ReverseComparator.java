/*
 * Reverses another comparator's ordering by negating each result it returns.
 */
package com.pelvibex.util.compare;

import java.util.Comparator;

public class ReverseComparator implements Comparator {
    private Comparator delegate;

    public ReverseComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    public int compare(Object o1, Object o2) {
        // A delegate result of 3 becomes -3, and 0 stays 0.
        return -1 * delegate.compare(o1, o2);
    }
}
