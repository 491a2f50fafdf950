package com.pelvibex.util.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.Stack;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * A stack that wraps another stack and notifies registered listeners of
 * changes to its contents.
 */
public class NotifyingStack extends Stack {
	Vector stateListeners = new Vector();

	private Stack stack;
	private int size = 0;
	private final Object lock = new Object();

	public NotifyingStack() {
		this(null);
	}

	public NotifyingStack(Stack stack) {
		this.stack = (stack == null) ? new Stack() : stack;
		this.size = this.stack.size();
	}

	public void add(int index, Object element) {
		synchronized (lock) {
			stack.add(index, element);
			size++;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_ADDED, element));
		}
	}
	
	public synchronized boolean add(Object e) {
		synchronized (lock) {
			boolean changed = stack.add(e);
			size++;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_ADDED, e));
			return changed;
		}
	}
	
	public synchronized boolean addAll(Collection arg0) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	public synchronized boolean addAll(int arg0, Collection arg1) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}
	
	public synchronized void addElement(Object obj) {
		synchronized (lock) {
			stack.addElement(obj);
			size++;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_ADDED, obj));
		}
	}

	public synchronized int capacity() {
		return stack.capacity();
	}
	
	public synchronized void clear() {
		synchronized (lock) {
			stack.clear();
			size = 0;
			notifyStateListeners();
		}
	}
	
	public synchronized Object clone() {
		return stack.clone();
	}
	
	public boolean contains(Object arg0) {
		return stack.contains(arg0);
	}

	public synchronized boolean containsAll(Collection arg0) {
		return stack.containsAll(arg0);
	}

	/**
	 * @see Stack#copyInto
	 */
	public synchronized void copyInto(Object[] array) {
		stack.copyInto(array);
	}
	
	/**
	 * @see Stack#elementAt
	 */
	public synchronized Object elementAt(int i) {
		return stack.elementAt(i);
	}

	/**
	 * @see Stack#elements
	 */
	public Enumeration elements() {
		return stack.elements();
	}

	/**
	 * @see Stack#ensureCapacity
	 */
	public synchronized void ensureCapacity(int i) {
		stack.ensureCapacity(i);
	}

	/**
	 * @see Stack#equals
	 */
	public synchronized boolean equals(Object obj) {
		return stack.equals(obj);
	}

	/**
	 * @see Stack#firstElement
	 */
	public synchronized Object firstElement() {
		return stack.firstElement();
	}

	/**
	 * @see java.util.List#get(int)
	 */
	public synchronized Object get(int arg0) {
		return stack.get(arg0);
	}
	
	/**
	 * @see Stack#hashCode
	 */
	public synchronized int hashCode() {
		return stack.hashCode();
	}
	
	/**
	 * @see Stack#indexOf
	 */
	public int indexOf(Object obj) {
		return stack.indexOf(obj);
	}
	
	/**
	 * @see Stack#indexOf(Object, int)
	 */
	public synchronized int indexOf(Object obj, int ind) {
		return stack.indexOf(obj, ind);
	}
	
	/**
	 * @see Stack#insertElementAt
	 */
	public synchronized void insertElementAt(Object obj, int ind) {
		synchronized (lock) {
			stack.insertElementAt(obj, ind);
			size++;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_ADDED, obj));
		}
	}

	/**
	 * @see Stack#isEmpty
	 */
	public synchronized boolean isEmpty() {
		return stack.isEmpty();
	}

	/**
	 * @see Stack#lastElement
	 */
	public synchronized Object lastElement() {
		return stack.lastElement();
	}

	/**
	 * @see java.util.List#lastIndexOf(Object)
	 */
	public synchronized int lastIndexOf(Object o) {
		return stack.lastIndexOf(o);
	}
	
	/**
	 * @see Stack#lastIndexOf(Object, int)
	 */
	public synchronized int lastIndexOf(Object o, int index) {
		return stack.lastIndexOf(o, index);
	}

	public synchronized Object remove(int index) {
		synchronized (lock) {
			Object o = stack.remove(index);
			size--;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_REMOVED, o));
			return o;
		}
	}
	
	public boolean remove(Object obj) {
		synchronized (lock) {
			boolean result = stack.remove(obj);
			if (result)
				size--;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_REMOVED, obj));
			return result;
		}
	}
	
	public synchronized boolean removeAll(Collection arg0) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	/**
	 * @see Stack#removeAllElements
	 */
	public synchronized void removeAllElements() {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	/**
	 * @see Stack#removeElement
	 */
	public synchronized boolean removeElement(Object obj) {
		synchronized (lock) {
			boolean result = stack.removeElement(obj);
			if (result)
				size--;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_REMOVED, obj));
			return result;
		}
	}

	/**
	 * @see Stack#removeElementAt
	 */
	public synchronized void removeElementAt(int ind) {
		synchronized (lock) {
			Object o = stack.get(ind);
			stack.removeElementAt(ind);
			size--;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_REMOVED, o));
		}
	}

	public synchronized boolean retainAll(Collection arg0) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	public synchronized boolean removeIf(Predicate filter) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	public synchronized void replaceAll(UnaryOperator operator) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	public synchronized void sort(Comparator c) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	/**
	 * @see java.util.List#set(int, Object)
	 */
	public synchronized Object set(int arg0, Object arg1) {
		synchronized (lock) {
			Object o = stack.set(arg0, arg1);
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_CHANGED, o));
			return o;
		}
	}

	/**
	 * @see Stack#setElementAt
	 */
	public synchronized void setElementAt(Object obj, int ind) {
		synchronized (lock) {
			Object o = stack.get(ind);
			stack.setElementAt(obj, ind);
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_CHANGED, o));
		}
	}

	/**
	 * @see Stack#setSize
	 */
	public synchronized void setSize(int ind) {
		stack.setSize(ind);
	}
	
	/**
	 * @see Stack#size
	 */
	public synchronized int size() {
		return stack.size();
	}

	public synchronized List subList(int arg0, int arg1) {
		throw new UnsupportedOperationException(
				"Cannot perform this operation for notifying stack");
	}

	public synchronized Object[] toArray() {
		return stack.toArray();
	}

	public synchronized Object[] toArray(Object[] arg0) {
		return stack.toArray(arg0);
	}

	public synchronized String toString() {
		return stack.toString();
	}

	/**
	 * @see Stack#trimToSize
	 */
	public synchronized void trimToSize() {
		stack.trimToSize();
	}

	public synchronized void forEach(Consumer action) {
		stack.forEach(action);
	}

	public Spliterator spliterator() {
		return stack.spliterator();
	}

	/**
	 * @see java.util.List#iterator()
	 */
	public Iterator iterator() {
		return new NotifyingIterator(stack.iterator(), this);
	}
	
	private class NotifyingIterator implements Iterator {
		Iterator iter;
		private Object objectToRemove = null;
		private NotifyingStack parent = null;
		public NotifyingIterator(Iterator iter, NotifyingStack parent) {
			if (iter == null)
				throw new NullPointerException();
			this.iter = iter;
			this.parent = parent;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			synchronized(lock) 
			{
				iter.remove();
				size--;
				notifyStateListeners(new NotifyingStackEvent(NotifyingStack.this, parent,
													NotifyingStackEvent.ELEMENT_REMOVED, objectToRemove));				
			}
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return iter.hasNext();
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public Object next() {
			objectToRemove = iter.next();
			return objectToRemove;			
		}
	}

	/**
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator listIterator(int index) {
		return new NotifyingListIterator(stack.listIterator(index), this);
	}

	private class NotifyingListIterator implements ListIterator {
		ListIterator iter;
		private Object objectToRemove = null;
		private NotifyingStack parent = null;
		public NotifyingListIterator(ListIterator iter, NotifyingStack parent) {
			if (iter == null)
				throw new NullPointerException();
			this.iter = iter;
			this.parent = parent;
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#add(java.lang.Object)
		 */
		public void add(Object o) {
			synchronized(lock) {
				iter.add(o);
				size++;
				notifyStateListeners(new NotifyingStackEvent(NotifyingStack.this,
						this.parent, NotifyingStackEvent.ELEMENT_ADDED, o));
			}
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#hasNext()
		 */
		public boolean hasNext() {
			return iter.hasNext();
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#hasPrevious()
		 */
		public boolean hasPrevious() {
			return iter.hasPrevious();
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#next()
		 */
		public Object next() {
			objectToRemove = iter.next();
			return objectToRemove;
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#nextIndex()
		 */
		public int nextIndex() {
			return iter.nextIndex();
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#previous()
		 */
		public Object previous() {
			objectToRemove = iter.previous();
			return objectToRemove;
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#previousIndex()
		 */
		public int previousIndex() {
			return iter.previousIndex();
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#remove()
		 */
		public void remove() {
			synchronized(lock) 
			{
				iter.remove();
				size--;
				notifyStateListeners();				
			}
		}

		/* (non-Javadoc)
		 * @see java.util.ListIterator#set(java.lang.Object)
		 */
		public void set(Object o) {
			synchronized(lock) 
			{
				iter.set(o);
				notifyStateListeners(new NotifyingStackEvent(NotifyingStack.this, parent,
									NotifyingStackEvent.ELEMENT_CHANGED, objectToRemove));				
			}
		}
	}

	/**
	 * @see java.util.List#listIterator()
	 */
	public ListIterator listIterator() {
		return new NotifyingListIterator(stack.listIterator(), this);
	}

	public Stack getStack() {
		return stack;
	}
	
	public boolean empty() {
		return stack.empty();
	}
	
	public int getSize() {
		return size;
	}

	public Object peek() {
		return stack.peek();
	}

	public synchronized Object pop() {
		synchronized(lock) {
			Object o = stack.pop();
			size--;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_POPPED, o));
			return o;
		}
	}

	public int search(Object o) {
		return stack.search(o);
	}

	public Object push(Object item) {
		synchronized(lock) {
			Object o = stack.push(item);
			size++;
			notifyStateListeners(new NotifyingStackEvent(this, this,
					NotifyingStackEvent.ELEMENT_PUSHED, item));
			return o;
		}
	}

	/**
	 * Add a stack state change listener.
	 * 
	 * @param l
	 *            A class implementing the NotifyingStackStateListener
	 *            interface.
	 */
	public void addStateListener(NotifyingStackStateListener l) {
		stateListeners.add(l);
	}

	/**
	 * Remove a stack state change listener.
	 * 
	 * @param l
	 *            A class implementing the NotifyingStackStateListener
	 *            interface.
	 */
	public void removeStateListener(NotifyingStackStateListener l) {
		stateListeners.remove(l);
	}

	/**
	 * Notify all the stack state change listeners of a stack state change.
	 */
	protected void notifyStateListeners() {
		notifyStateListeners(new NotifyingStackEvent(this, this));
	}

	/**
	 * Notify all the stack state change listeners of a stack state change.
	 * 
	 * @param e
	 *            A NotifyingStackEvent describing the state change that has
	 *            occured.
	 */
	private void notifyStateListeners(NotifyingStackEvent e) {
		for (int i = 0; i < stateListeners.size(); i++)
			((NotifyingStackStateListener) stateListeners.get(i))
					.stateChanged(e);
	}
	
	public interface NotifyingStackStateListener extends EventListener {
		/**
		 * Notifies the listener of a state change that has occured on a
		 * NotifyingStack object.
		 * 
		 * @param e
		 *            A NotifyingStackEvent describing the state change that has
		 *            occurred.
		 */
		public void stateChanged(NotifyingStackEvent e);
	}

	/**
	 * An event that signifies a change in the state of the NotifyingStack.
	 */
	public static class NotifyingStackEvent extends EventObject {

		/**
		 * Indicates that an element was pushed onto the stack.
		 */
		final public static byte ELEMENT_PUSHED = 0x01;

		/**
		 * Indicates that an element was popped from the stack.
		 */
		final public static byte ELEMENT_POPPED = 0x02;

		/**
		 * Indicates that an element was added to the stack.
		 */
		final public static byte ELEMENT_ADDED = 0x04;

		/**
		 * Indicates that an element was removed from the stack.
		 */
		final public static byte ELEMENT_REMOVED = 0x08;

		/**
		 * Indicates that an element in the stack was altered.
		 */
		final public static byte ELEMENT_CHANGED = 0x10;

		final public static byte STACK_CHANGED = 0x20;

		private final static byte mask = (byte) (ELEMENT_PUSHED
				| ELEMENT_POPPED | ELEMENT_ADDED | ELEMENT_REMOVED
				| ELEMENT_CHANGED | STACK_CHANGED);

		/**
		 * A byte that describes the nature of the change that occured.
		 */
		private byte change;

		/**
		 * The element that was changed.
		 */
		private Object element;

		/**
		 * The stack on which the change occured.
		 */
		private final NotifyingStack owner;

		public NotifyingStackEvent(NotifyingStack owner, NotifyingStack source) {
			this(owner, source, STACK_CHANGED);
		}

		/**
		 * Creates a new NotifyingStackEvent object.
		 * 
		 * @param source
		 *            The NotifyingStack that changed.
		 * @param change
		 *            A byte that describes the nature of the change.
		 */
		public NotifyingStackEvent(NotifyingStack owner, NotifyingStack source,
				byte change) {
			super(source);
			this.owner = owner;
			this.change = (byte) (change & mask);
		}

		/**
		 * Creates a new NotifyingStackEvent object.
		 * 
		 * @param source
		 *            The NotifyingStack that changed.
		 * @param change
		 *            A byte that describes the nature of the change.
		 * @param element
		 *            The item added to the stack.
		 */
		public NotifyingStackEvent(NotifyingStack owner, NotifyingStack source,
				byte change, Object element) {
			super(source);
			this.owner = owner;
			this.change = (byte) (change & mask);
			this.element = element;
		}

		/**
		 * Gets the nature of the change.
		 * 
		 * @return A byte that describes the nature of the change. This should be
		 *         checked against the constants defined in this class.
		 */
		public byte getChange() {
			return change;
		}

		public Object getElement() {
			return element;
		}
	}

	public static void main(String[] args) {
		NotifyingStack stack = new NotifyingStack();
		stack.addStateListener(new NotifyingStackStateListener() {
			public void stateChanged(NotifyingStackEvent e) {
				System.out.println(((Stack) e.getSource()).size());
			}
		});
		
		stack.push("1");
		stack.push("2");
		stack.push("3");
		stack.push("4");
		
		System.out.println("dgfds" + stack.peek());
		
		stack.pop();
		stack.pop();
		stack.pop();
		stack.pop();
		
		System.out.println("-------");
		
		stack.push("1");
		stack.push("2");
		stack.push("3");
		stack.push("4");
		
		Iterator iter = stack.iterator();
		while(iter.hasNext())
		{
			iter.next();
			
			iter.remove();
		}
	}

}
