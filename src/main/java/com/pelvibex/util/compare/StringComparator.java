package com.pelvibex.util.compare;

/**
 * A comparator that knows how to compare Strings. Strings are compared ignoring case first; only if they are
 * equal ignoring case is a case-sensitive comparison used.
 */
public class StringComparator extends AnyComparator {
    public static final StringComparator SINGLETON = new StringComparator();

    /**
     * Both arguments must be Strings. Case is ignored first, so "a" sorts before "B". Case only
     * decides ties, so "A" sorts before "a".
     */
    protected int doNonNullCompare(Object a, Object b) {
        String as = (String) a;
        String bs = (String)b;
        int res = as.compareToIgnoreCase(bs);
        return (res != 0)?res:as.compareTo(bs);
    }
}
