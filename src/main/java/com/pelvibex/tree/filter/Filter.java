/*
 * Returns true for each object the filter accepts, false otherwise.
 */
package com.pelvibex.tree.filter;

public interface Filter{
	boolean accept(Object obj);
}
