package com.pelvibex.util;

import java.util.Collection;

public class ArrayUtil {
    /**
     * Adds all elements of the array to the collection.
     * @return the given collection
     */
    public static Collection toCollection(Object[] array, Collection collection) {
        // A null array throws NullPointerException. An empty array leaves the collection
        // unchanged.
        for(int i = 0; i < array.length; i++) {
            collection.add(array[i]);
        }
        return collection;
    }
}
