package com.pelvibex.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class CollectionUtil {
	/**
	 * Adds the remaining elements to the collection.
	 * @param collection the collection to fill, or null for a new list
	 * @return the collection
	 */
	public static Collection toCollection(Enumeration e, Collection collection) {
		// A null collection is replaced by a new ArrayList, which is returned so the caller can
		// keep it.
		if(collection == null) {
			collection = new ArrayList();
		}
		// Consumes the enumeration; elements it already gave out are not added.
		while(e.hasMoreElements()) {
			collection.add(e.nextElement());
		}
		return collection;
	}

	/**
	 * Adds the remaining elements to the collection.
	 * @param collection the collection to fill, or null for a new list
	 * @return the collection
	 */
	public static Collection toCollection(Iterator i, Collection collection) {
		if(collection == null) {
			collection = new ArrayList();
		}
		while(i.hasNext()) {
			collection.add(i.next());
		}
		return collection;
	}

	/**
	 * @return the elements joined by the separator
	 */
	public static String toString(Enumeration e, String separator) {
		StringBuffer buf = new StringBuffer();
		while(e.hasMoreElements()) {
			buf.append(e.nextElement());
			// Puts the separator only between elements: a, b, c with ", " gives "a, b, c". An
			// empty enumeration gives "". A null element appears as "null".
			if(e.hasMoreElements()) {
				buf.append(separator);
			}
		}
		return buf.toString();
	}
}
