/*
 * Doubly linked list whose nodes record the list that owns them. It is used as a FIFO through
 * pushBack and popFront, and split detaches a prefix. A node is accepted only when it has no
 * owner, and removal requires this list as owner, so one node cannot sit in two lists. The object
 * form of pushBack wraps data in a new PelvibexListNode, and the object form of remove finds the
 * first node holding that exact reference. Mutators lock on the list, while the enumeration walks
 * the live links without the lock.
 */
package pelvibex.jms.util;

import pelvibex.jms.common.CommonErrorCodes;
import pelvibex.jms.common.PelvibexException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class PelvibexSplitList implements IPelvibexList,Serializable,CommonErrorCodes
{

    private IPelvibexListNode head;

    private IPelvibexListNode tail;

    private int size;

    public PelvibexSplitList()
    {
        clear();
    }

    public synchronized boolean isEmpty()
    {
        return(size > 0 ? false : true);
    }

    public synchronized int getLength()
    {
        return size;
    }

    public synchronized Enumeration elements()
    {
        return new PelvibexListEnumeration();
    }

    public synchronized Object popFront()
    {
        try
        {
            // On an empty list head is null, and remove(null) returns null, so popFront returns
            // null.
            return remove(head);
        }
        catch(PelvibexException ex)
        {
            return null;
        }
    }

    public void pushBack(Object object)
    {
        PelvibexListNode fioListNode = new PelvibexListNode(object);
        try
        {
         pushBack(fioListNode);
        }
        catch(PelvibexException e){}
    }

    public synchronized Object remove(Object nodeData)
    {
         IPelvibexListNode removeNode = head;
        while(removeNode != null)
        {
            // Matches by reference, not equals, and removes only the first matching node.
            if(removeNode.getNodeData() == nodeData){

                try
                {
                    return remove(removeNode);
                }
                catch(PelvibexException fe){}
            }
            removeNode = removeNode.getNextNode();
        }
        return  null;
    }

    public synchronized void pushBack(IPelvibexListNode listNode) throws PelvibexException
    {
        // A node already owned by any list, including this one, is rejected.
        if(listNode.getList() != null)
        {
            throw new PelvibexException(PelvibexSplitList.class,"LIST_NODE_ALREADY_EXISTS","PelvibexSplitList.pushBack.toBeFilled0",listNode.toString());
        }
        // A null tail means the list is empty, so the node becomes both head and tail.
        if(tail == null)
        {
            head = listNode;
            tail = listNode;
        }
        else
        {
            tail.setNextNode(listNode);
            listNode.setPrevNode(tail);
            tail = listNode;
        }
        listNode.setList(this);
        ++size;
    }

    public synchronized Object remove(IPelvibexListNode listNode) throws PelvibexException
    {

        // A node owned by another list, or by no list, throws; a null node falls through and
        // returns null.
        if(listNode != null && listNode.getList() != this )
        {
            throw new PelvibexException(PelvibexSplitList.class,"LIST_NODE_ALREADY_EXISTS","PelvibexSplitList.remove.toBeFilled1",listNode);
        }
        if(isEmpty() || listNode == null )
            return null;


        // A node with no successor that is not the tail is treated as unlinked and yields null.
        if(listNode.getNextNode() == null && listNode != tail )
            return null;

        IPelvibexListNode pListNode = listNode.getPrevNode();
        IPelvibexListNode nListNode = listNode.getNextNode();

        // A null neighbour means the node was at that end, so head or tail moves past it.
        if(pListNode == null)
            head = nListNode;
        else
            pListNode.setNextNode(nListNode);

        if(nListNode == null)
            tail = pListNode;
        else
            nListNode.setPrevNode(pListNode);

        --size;

        // Links and owner are cleared so the node can be pushed into a list again.
        listNode.setNextNode(null);
        listNode.setPrevNode(null);
        listNode.setList(null);
        return listNode.getNodeData();
    }

    /**
     * Each node loses its owner, and head, tail and size are reset; the constructor relies on this
     * to start empty.
     */
    public synchronized void clear()
    {
        IPelvibexListNode currentNode = head;
        while(currentNode != null)
        {
            currentNode.setList(null);
            currentNode = currentNode.getNextNode();
        }
        head = null;
        tail = null;
        size = 0;
    }

    /**
     * Not locked. Returns null when the list is empty or the tail is not owned by this list.
     */
    public Object peekLastElement()
    {
        if((tail != null && tail.getList()!=this) || tail == null ||isEmpty())
            return null;
        return tail.getNodeData();
    }

    /**
     * Moves every item up to and including the first one equal to element into a new list and
     * returns it. For example, splitting [a,b,c,d] at b returns [a,b] and leaves [c,d] with size
     * 4-2=2. If nothing matches it returns null and this list is unchanged.
     */
    public  synchronized IPelvibexList split(Object element)
    {
        if(tail == null || isEmpty() || (tail != null && tail.getList()!=this))
           return null;

        Object data = null;
        IPelvibexList afterList = new PelvibexSplitList();
        IPelvibexListNode currentNode = head;
        while(currentNode != null )
        {
            data = currentNode.getNodeData();
            // Data is copied into new nodes, so the returned list owns fresh nodes and the
            // originals are only released.
            afterList.pushBack(data);
            // Uses equals, unlike remove(Object), which compares references.
            if(data.equals(element))
            {
                 // afterList's length is exactly the number of items moved, matched one included.
                 size -= afterList.getLength();
                // release moved nodes from this list
                IPelvibexListNode movedNode = head;
                while(movedNode != currentNode)
                {
                    movedNode.setList(null);
                    movedNode = movedNode.getNextNode();
                }
                currentNode.setList(null);
                // adjust head
                head = currentNode.getNextNode();
                if(head != null)
                    head.setPrevNode(null);
                if(head == null)
                    tail=null;
                // fix the current node
                currentNode.setNextNode(null);
                return afterList;
            }
            currentNode = currentNode.getNextNode();
        }

        return null;
    }

    /**
     * Captures head and size when created and then follows live links, so later changes show
     * through while count keeps the original size.
     */
    class PelvibexListEnumeration implements Enumeration,Serializable
    {

        private IPelvibexListNode node;
        private int count;

        PelvibexListEnumeration()
        {
            node = head;
            count = size;
        }

        public int getLength()
        {
            return count;
        }

        public boolean hasMoreElements()
        {
            return node != null;
        }

        public Object nextElement() throws NoSuchElementException
        {
            Object data;
            if(node == null)
                throw new NoSuchElementException("no more nodes in this list");
            data = node.getNodeData();
            node = node.getNextNode();
            return data;
        }
    }

}
