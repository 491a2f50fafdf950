package com.pelvibex.util;

import java.util.Comparator;

/**
 * An array with the comparator that orders it; a null comparator means natural order.
 */
public class SortableArray {
    /**
     * Package-private so that Sorter reaches the array and comparator directly.
     */
    Object[] array;
    Comparator comparator;

    public SortableArray(Object[] array, Comparator comparator) {
        this.array = array;
        this.comparator = comparator;
    }
}
