/*
 * FIFO queue over LinkedList: every enqueue variant appends at the tail, and dequeue takes from
 * the head.
 */
package com.pelvibex.util.collections;

import java.util.Enumeration;
import java.util.LinkedList;

public class Queue extends LinkedList {
	public void enqueue(Object O) {
		addLast(O);
	}

	public void enqueue(Object[] O) {
		for (int i = 0; i < O.length; i++)
			enqueue(O[i]);
	}

	public void enqueue(Enumeration e) {
		while(e.hasMoreElements())
			enqueue(e.nextElement());
	}

	/**
	 * Throws NoSuchElementException when empty, as removeFirst does.
	 */
	public Object dequeue() {
		return removeFirst();
	}
	
	/**
	 * Returns the head without removing it.
	 */
	public Object willDequeue() {
	    return getFirst();
	}
}
