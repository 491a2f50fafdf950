package com.pelvibex.util;

import java.util.Arrays;

public class Sorter {
    /**
     * Sorts the elements from <code>low</code> to <code>high</code>, both inclusive.
     */
    public static void quickSort(SortableArray a, int low, int high) {
        if(low < high) {
            // Arrays.sort takes an exclusive end index, hence high + 1.
            Arrays.sort(a.array, low, high + 1, a.comparator);
        }
    }
}
