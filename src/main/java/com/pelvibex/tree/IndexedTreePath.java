/*
 * Extends a Swing TreePath so that each node on the path also carries its index within its parent;
 * the root's index is always 0. Paths grow through pathByAddingChild, each new link storing one
 * index, and getPathIndex walks the parent links back to read any of them. Ordering compares only
 * these indices, starting at the root, so paths sort by preorder position. Equality means the same
 * length and the same index sequence, whatever the node objects are.
 */
package com.pelvibex.tree;

import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * A TreePath that also records, for each component, its index
 * within the parent component.
 */

public class IndexedTreePath extends TreePath implements Comparable, Comparator {

    /**
     * Index of the last component within its parent; a path made from a single node keeps 0.
     */
    private int index = 0;


    public IndexedTreePath(Object node) {
        super(node);
    }


    protected IndexedTreePath(IndexedTreePath path, Object child, int index) {
        super(path, child);
        this.index = index;
    }


    public IndexedTreePath(Object[] path, int[] indices) {
        this(path, indices, path.length);
    }


    /**
     * Builds the parent from the first length-1 entries, then appends path[length-1] with its
     * index. For length 1 there is no parent.
     */
    public IndexedTreePath(Object[] path, int[] indices, int length) {
        this(length > 1 ? createIndexedTreePath(path, indices, length - 1) : null, path[length-1],
             indices[length - 1]);
    }



    /**
     * indices[0] is never read and the root keeps 0; for example {A,B,C} with {9,2,5} gives [A:0,
     * B:2, C:5].
     */
    public static IndexedTreePath createIndexedTreePath(Object[] path, int[] indices,
                                                        int length) {
        IndexedTreePath itp = new IndexedTreePath(path[0]);
        for(int i = 1; i < length; i++)
            itp = itp.pathByAddingChild(path[i], indices[i]);
        return itp;
    }

    public IndexedTreePath pathByAddingChild(Object child, int index) {
        return new IndexedTreePath(this, child, index);
    }


    public int getLastPathIndex() {
        return index;
    }


    /**
     * Steps up count-1-index parents; with count 3 and index 0, it takes two steps to reach the
     * root.
     */
    public int getPathIndex(int index) {
        int count = getPathCount();
        if(index < 0 || index >= count)
            throw new IllegalArgumentException("Index " + index + " is out of the specified range");

        IndexedTreePath path = this;

        for(int i = count - 1; i != index; i--)
            path = (IndexedTreePath)path.getParentPath();

        return path.index;
    }


    public String toString() {
        StringBuffer buf = new StringBuffer("[");
        int count = getPathCount();
        for(int i = 0; i < count; i++) {
            if(i > 0)
                buf.append(", ");
            buf.append(getPathComponent(i) + ":" + getPathIndex(i));
        }
        buf.append("]");
        return buf.toString();
    }


    /**
     * Only the lengths and the indices are compared, so two paths through different node objects
     * with matching indices are equal.
     */
    public boolean equals(Object o) {
        if(o instanceof IndexedTreePath) {
            IndexedTreePath itp = (IndexedTreePath)o;
            if(getPathCount() == itp.getPathCount())
                return compare(this, (IndexedTreePath)o) == 0;
        }
        return false;
    }


    /**
     * A null or non-IndexedTreePath argument always ranks this path as greater.
     */
    public int compareTo(Object o) {
        if(o == null || !(o instanceof IndexedTreePath))
            return 1;
        return compare(this, (IndexedTreePath)o);
    }


    public int compare(Object o1, Object o2) {
        return compare((IndexedTreePath)o1, (IndexedTreePath)o2);
    }


    /**
     * The longer path is cut to the shorter one's length. If the cut prefixes tie, the longer path
     * sorts after its ancestor; for example, [r:0,a:1,b:3] against [r:0,a:1] gives 1, and against
     * [r:0,a:2] gives -1.
     */
    public int compare(IndexedTreePath o1, IndexedTreePath o2) {
        int count = o1.getPathCount();
        int count1 = o2.getPathCount();

        if(count > count1) {
            for(int i = count - count1; i > 0; i--)
                o1 = (IndexedTreePath)o1.getParentPath();
            int res = compareEqualPaths(o1, o2);
            return res == 0 ? 1 : res;
        } else if(count1 > count) {
            for(int i = count1 - count; i > 0; i--)
                o2 = (IndexedTreePath)o2.getParentPath();
            int res = compareEqualPaths(o1, o2);
            return res == 0 ? -1 : res;
        }
        return compareEqualPaths(o1, o2);
    }


    /**
     * Recurses to the root first, so the shallowest differing index decides the result. Both paths
     * must have the same length, otherwise a parent would be null on one side.
     */
    protected int compareEqualPaths(IndexedTreePath o1, IndexedTreePath o2) {
        int res = 0;
        if(o1.getParentPath() != null)
            res = compareEqualPaths((IndexedTreePath)o1.getParentPath(),
                                      (IndexedTreePath)o2.getParentPath());
        if(res == 0)
            return o1.index - o2.index;
        return res;
    }
}
