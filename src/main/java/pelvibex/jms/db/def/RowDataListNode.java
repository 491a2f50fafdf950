/*
 * A doubly linked list node carrying one batch of row data: a start and end index, the list of row
 * data and their total length, all fixed at construction. The links and the owning list are plain
 * fields the list implementation sets, and the node stores them without checks. getNodeData
 * returns the node itself, so a list holding it yields the RowDataListNode as its data.
 */
package pelvibex.jms.db.def;

import pelvibex.jms.util.IPelvibexList;
import pelvibex.jms.util.IPelvibexListNode;

import java.util.ArrayList;

public class RowDataListNode implements IPelvibexListNode {
    private long                startIndex;
    private long                endIndex;
    private ArrayList           rowDataList;
    private int                 totalDataLength;

    private IPelvibexListNode    nextNode;
    private IPelvibexListNode    prevNode;

    private IPelvibexList          list;

    /**
     * The ArrayList is kept by reference, so later changes the caller makes to it show through
     * getRowDataList.
     */
    public RowDataListNode(long startIndex, long endIndex, ArrayList rowDataList, int totalDataLength) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.rowDataList = rowDataList;
        this.totalDataLength = totalDataLength;
    }

    public IPelvibexListNode getNextNode() {
        return nextNode;
    }

    public IPelvibexListNode getPrevNode() {
        return prevNode;
    }

    public Object getNodeData() {
        return this;
    }

    public ArrayList getRowDataList() {
        return rowDataList;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public long getEndIndex() {
        return endIndex;
    }

    public int getTotalDataLength() {
        return totalDataLength;
    }

    public IPelvibexList getList() {
        return list;
    }

    public void setNextNode(IPelvibexListNode nextNode) {
        this.nextNode = nextNode;
    }

    public void setPrevNode(IPelvibexListNode prevNode) {
        this.prevNode = prevNode;
    }

    public void setList(IPelvibexList list) {
        this.list = list;
    }
}
