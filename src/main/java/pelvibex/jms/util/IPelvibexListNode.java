/*
 * Doubly linked node that also records its owning list, which lets PelvibexSplitList reject a node
 * already held by a list.
 */
package pelvibex.jms.util;

public interface IPelvibexListNode
{
    IPelvibexListNode getNextNode();

    void setNextNode(IPelvibexListNode node);

    IPelvibexListNode getPrevNode();

    void setPrevNode(IPelvibexListNode btListNode);

    Object getNodeData();

    void setList(IPelvibexList list);

    IPelvibexList getList();
}
