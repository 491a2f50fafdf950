/*
 * A doubly linked list whose nodes record which list owns them, with every mutator synchronized on
 * the list. pushBack appends a node only if it has no owner and then marks this list as its owner.
 * remove(node) accepts only nodes owned by this list, and clears the next, previous and owner
 * fields on unlink so the node can be appended again. The Object-level helpers wrap payloads in
 * new PelvibexListNode instances and turn the checked PelvibexException into
 * IllegalStateException.
 */
package pelvibex.jms.util;

import pelvibex.jms.common.PelvibexException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class PelvibexListImpl implements IPelvibexList, Serializable, UtilErrorCodes{
    private IPelvibexListNode head;
    private IPelvibexListNode tail;
    private int size;

    /**
     * Appends each element of the enumeration in order, consuming the enumeration.
     */
    public PelvibexListImpl(Enumeration enumeration){
        this();
        while(enumeration.hasMoreElements())
            this.pushBack(enumeration.nextElement());
    }

    public PelvibexListImpl(){
        clear();
    }

    public synchronized boolean isEmpty() {
        if(size > 0)
            return false;
        return true;
    }

    public synchronized int getLength() {
        return size;
    }

    /**
     * note : removing items from the list while reading using the enumeration may end the enumeration early
     */
    public synchronized Enumeration elements() {
        return new PelvibexListEnumeration();
    }

    /**
     * removes first node in the list
     */
    public synchronized Object popFront(){
        // remove(null) returns null, so popping an empty list yields null rather than throwing.
        try {
            return remove(head);
        } catch (PelvibexException e) {
            IllegalStateException ise = new IllegalStateException("Invalid State detected in the list, can't pop from the front");
            ise.initCause(e);
            throw ise;
        }
    }

    public void pushBack(Object nodeData){
        PelvibexListNode node = new PelvibexListNode(nodeData);
        try {
            pushBack(node);
        } catch (PelvibexException e) {
            IllegalStateException ise = new IllegalStateException("Invalid State detected in the list, can't push the object");
            ise.initCause(e);
            throw ise;
        }
    }

    /**
     * Unlinks the first node whose data is the same reference as nodeData; returns null if none
     * matches, so a null result can also mean the stored payload was null.
     */
    public synchronized Object remove(Object nodeData){
        IPelvibexListNode node = head;
        while(node != null){
            if(node.getNodeData() == nodeData)
                try {
                    return remove(node);
                } catch (PelvibexException e) {
                    IllegalStateException ise = new IllegalStateException("List has reached an invalid state, object can't be removed");
                    ise.initCause(e);
                    throw ise;
                }
            node = node.getNextNode();
        }
        return null;
    }

    public synchronized void pushBack(IPelvibexListNode node) throws PelvibexException {

        // A node that already belongs to any list, this one included, is rejected so it cannot be
        // linked twice.
        if(node.getList() != null)
            throw new PelvibexException(PelvibexListImpl.class,"LIST_NODE_ALREADY_EXISTS","error.pelvibexListImpl.pushBack.invalidState");

        if(tail == null){
            head = node;
            tail = node;
        }
        else{
            tail.setNextNode(node);
            node.setPrevNode(tail);
            tail = node;
        }
        node.setList(this);
        size++;
    }

    public synchronized Object remove(IPelvibexListNode node) throws PelvibexException {

        // Ownership is checked before the empty test, so a foreign node raises an exception even
        // on an empty list.
        if(node!=null && node.getList() != this)
            throw new PelvibexException(PelvibexListImpl.class,"LIST_NODE_ALREADY_EXISTS","error.pelvibexListImpl.remove.invalidState",node);

        if(isEmpty() || node == null)
            return null;

        // A node owned here whose next is null but which is not the tail is treated as not linked
        // and left untouched.
        if (node.getNextNode()==null && node != tail)
            return null;

        IPelvibexListNode prevNode = node.getPrevNode();
        IPelvibexListNode nextNode = node.getNextNode();

        // A null previous or next means the node sits at that end, so head or tail moves to its
        // neighbour; removing the only node leaves both null.
        if(prevNode == null)
            head = nextNode;
        else
            prevNode.setNextNode(nextNode);

        if(nextNode == null)
            tail = prevNode;
        else
            nextNode.setPrevNode(prevNode);
        size--;

        node.setNextNode(null);
        node.setPrevNode(null);
        node.setList(null);

        return node.getNodeData();
    }

    /**
     * clears the list
     */
    public synchronized void clear(){
         // Clears the owner of every node so each can be appended to a list again; their next and
         // previous links are left unchanged.
         IPelvibexListNode current = head;
         while(current != null){
             current.setList(null);
             current = current.getNextNode();
         }

         head = null;
         tail = null;
         size = 0;
    }

    /**
     * Returns null when the list is empty or the tail no longer names this list as its owner.
     */
    public Object peekLastElement() {
        if((tail != null && tail.getList() != this) || (tail==null) || isEmpty())
            return null;

        return tail.getNodeData();
    }

    /**
     * Holds only a cursor into the live list, not a copy of its contents.
     */
    class PelvibexListEnumeration implements Enumeration,Serializable{
        private IPelvibexListNode next;
        private int remaining;

        PelvibexListEnumeration(){
            this.next = head;
            // Snapshot of size at creation; it is never decremented as elements are read.
            this.remaining = size;
        }

        public int getLength() {
            return remaining;
        }

        public boolean hasMoreElements() {
            return next != null;
        }

        /**
         * Returns data of the current node and moves the pointer to next node
         *
         * @exception NoSuchElementException If next==null
         */
        public Object nextElement() throws NoSuchElementException{
            if(next == null)
                throw new NoSuchElementException("No more nodes are available in this list");
            Object data = next.getNodeData();
            next = next.getNextNode();
            return data;
        }
    }
}
