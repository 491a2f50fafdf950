/*
 * A two-level tree model over an array of QNames. The array is the root, its children are the
 * distinct namespace URIs in sorted order, and each URI's children are its QNames in array order.
 * setQNames builds the grouping once. Every later query reads that map and the sorted URI list,
 * choosing by whether the node is a QName array, a String URI or anything else.
 */
package com.pelvibex.swing.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

public class QNameTreeModel extends AbstractTreeModel {

    private QName[] qnames;
    /**
     * Maps each namespace URI to an ArrayList of its QNames. The TreeMap keeps the keys sorted,
     * which fixes the order of the namespace rows.
     */
    private TreeMap map = new TreeMap();
    /**
     * Snapshot of the sorted keys, used for child and index lookups under the root.
     */
    private List namespaces = null;

    public QNameTreeModel(QName[] qnames) {
        setQNames(qnames);
    }

    /**
     * Example: {a:x, b:y, a:z} gives namespaces [a, b], with a mapped to [x, z] and b to [y].
     * Duplicate QNames are kept as separate entries.
     */
    private void setQNames(QName[] qnames) {
        this.qnames = qnames;
        ArrayList qnamesInNS = null;
        map.clear();
        for (int i = 0; i < qnames.length; i++) {
            qnamesInNS = (ArrayList)
                map.get(qnames[i].getNamespaceURI());
            boolean qnamesInNSExists = true;
            if (qnamesInNS == null) {
                qnamesInNSExists = false;
                qnamesInNS = new ArrayList();
            }
            qnamesInNS.add(qnames[i]);
            if (!qnamesInNSExists)
                map.put(qnames[i].getNamespaceURI(), qnamesInNS);
        }
        namespaces = Arrays.asList(
            map.keySet().toArray(new String[map.size()]));
        // Sends a structure-changed event for the root path, so views rebuild everything.
        fireTreeStructureChanged(this, new Object[]{qnames}, null, null);
    }

    public java.lang.Object getRoot() {
        return qnames;
    }

    public int getIndexOfChild(java.lang.Object parent,
                               java.lang.Object child) {
        // Lookups use List.indexOf, so they compare with equals. Unknown namespaces or nodes give
        // -1.
        if (parent instanceof QName[])
            return namespaces.indexOf(child);
        if (parent instanceof String) {
            ArrayList list = (ArrayList) map.get(parent);
            return list != null ? list.indexOf(child) : -1;
        }
        return -1;
    }

    public java.lang.Object getChild(java.lang.Object parent, int index) {
        if (parent instanceof QName[])
            return namespaces.get(index);
        if (parent instanceof String) {
            ArrayList list = (ArrayList) map.get(parent);
            return list != null ? list.get(index) : null;
        }
        return null;
    }

    public boolean isLeaf(java.lang.Object node) {
        // QNames and unknown objects have no children, so they count as leaves.
        return getChildCount(node) == 0;
    }

    public int getChildCount(java.lang.Object parent) {
        if (parent instanceof QName[])
            return namespaces.size();
        if (parent instanceof String) {
            ArrayList list = (ArrayList) map.get(parent);
            return list != null ? list.size() : 0;
        }
        return 0;
    }

    /**
     * The path is built from the QName alone, without checking that the model contains it.
     */
    public TreePath getTreePath(QName qname) {
        return new TreePath(new Object[]{qnames, qname.getNamespaceURI(),
            qname});
    }

}
