/*
 * Holds one payload in a doubly linked list, with previous and next links and a reference to the
 * owning list; PelvibexListImpl sets and clears these fields and uses the owner to refuse double
 * insertion.
 */
package pelvibex.jms.util;

import java.io.Serializable;

/**
 * Node implementation for generic usage
 */

public class PelvibexListNode implements IPelvibexListNode,Serializable{
    private IPelvibexListNode nextNode;
    private IPelvibexListNode prevNode;
    private Object nodeData;
    /**
     * Null while the node is in no list; the list sets it on append and clears it on removal or
     * clear.
     */
    private IPelvibexList list;

    public PelvibexListNode() {
        this.nextNode = this.prevNode = null;
    }

    public PelvibexListNode(Object data){
        this.nextNode = this.prevNode = null;
        this.nodeData = data;
    }

    public IPelvibexListNode getNextNode() {
        return this.nextNode;
    }

    public Object getNodeData() {
        return this.nodeData;
    }

    public IPelvibexListNode getPrevNode() {
        return prevNode;
    }

    public IPelvibexList getList() {
        return list;
    }

    public void setNextNode(IPelvibexListNode nextNode) {
        this.nextNode = nextNode;
    }

    public void setNodeData(Object nodeData) {
        this.nodeData = nodeData;
    }

    public void setPrevNode(IPelvibexListNode prevNode) {
        this.prevNode = prevNode;
    }

    public void setList(IPelvibexList list) {
        this.list = list;
    }
}
