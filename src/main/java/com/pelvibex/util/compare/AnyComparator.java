/*
 * Orders any objects with null first: compare settles nulls and identical references itself and
 * hands only the remaining pairs to the overridable doNonNullCompare.
 */
package com.pelvibex.util.compare;

import java.util.Comparator;

/**
 * This is a simple utility class that allows you to compare objects of any type.
 */
public class AnyComparator implements Comparator<Object> {
    public static final AnyComparator SINGLETON = new AnyComparator();

    /**
     * Returns 2 as an undecided marker, distinct from the -1, 0 and 1 it can settle.
     */
    public final int nullityCompare(Object a, Object b) {
        if(a == null && b == null) return 0;
        else if(a == null) return -1;
        else if(b == null) return 1;
        else if(a == b) return 0;
        else return 2;
    }

    public final int compare(Object a, Object b) {
        int res = nullityCompare(a, b);
        return (res == 2)?doNonNullCompare(a, b):res;
    }

    @SuppressWarnings("unchecked")
	protected int doNonNullCompare(Object a, Object b) {
        // Pairs of different classes, or that are not Comparable, re-enter compare with their
        // toString values.
        if(a.getClass() == b.getClass() && a instanceof Comparable) return ((Comparable)a).compareTo(b);
        else return compare(a.toString(), b.toString());
    }
}
