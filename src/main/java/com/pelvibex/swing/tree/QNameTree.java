/*
 * Shows QNames grouped under their namespace URIs, backed by a QNameTreeModel whose hidden root is
 * the QName array itself. Selecting or scrolling by QName builds the path root, namespace, name
 * through the model. The selection getters report only the QName rows and ignore namespace rows.
 */
package com.pelvibex.swing.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

public class QNameTree extends XTree {
    public QNameTree(QName[] qNames, Icon qnameIcon) {
        setModel(qNames);
        setCellRenderer(new QNameTreeCellRenderer(qnameIcon));
        // The root is the QName array and stays hidden. Root handles let the namespace groups be
        // expanded and collapsed.
        setRootVisible(false);
        setShowsRootHandles(true);
    }

    public void setModel(QName[] qnames) {
        setModel(new QNameTreeModel(qnames));
    }

    /**
     * The cast holds only while the model was installed through setModel(QName[]) or the
     * constructor.
     */
    public QNameTreeModel getQNameTreeModel() {
        return (QNameTreeModel) getModel();
    }

    public void setSelectionQName(QName qname) {
        setSelectionPath(getQNameTreeModel().getTreePath(qname));
    }

    public void setSelectionQNames(QName[] qnames) {
        TreePath[] paths = new TreePath[qnames.length];
        QNameTreeModel model = getQNameTreeModel();
        for (int i = 0; i < qnames.length; i++)
            paths[i] = model.getTreePath(qnames[i]);
        setSelectionPaths(paths);
    }

    /**
     * Returns null both when nothing is selected and when the lead selection is a namespace row.
     */
    public QName getSelectionQName() {
        TreePath path = getSelectionPath();
        if (path == null)
            return null;
        Object component = path.getLastPathComponent();

        return component instanceof QName ? (QName) component : null;
    }


    /**
     * Returns null when nothing is selected, and an empty array when only namespace rows are
     * selected.
     */
    public QName[] getSelectionQNames() {
        TreePath[] paths = getSelectionPaths();
        if (paths == null || paths.length == 0)
            return null;

        List components = new ArrayList(paths.length);
        for (int i = 0; i < paths.length; i++) {
            Object component = paths[i].getLastPathComponent();
            if (component instanceof QName)
                components.add(component);
        }
        return (QName[]) components.toArray(new QName[components.size()]);
    }

    public void scrollQNameToVisible(QName qname) {
        scrollPathToVisible(getQNameTreeModel().getTreePath(qname));
    }

    public String convertValueToText(Object value, boolean selected,
                                     boolean expanded, boolean leaf, int row,
                                     boolean hasFocus) {
        // QName rows show only their local part; namespace strings and the root use the default
        // text.
        return value instanceof QName ? ((QName) value).getLocalPart() :
            super.convertValueToText(value, selected, expanded, leaf, row,
                hasFocus);
    }
}
