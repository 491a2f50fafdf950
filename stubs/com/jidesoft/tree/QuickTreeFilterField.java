/*
 * Stand-in for com.jidesoft.tree.QuickTreeFilterField of the commercial JIDE Grids, which no
 * registry serves: a text field that filters a tree model. The display model shows the nodes
 * whose text contains (or, with setFromStart, starts with) the typed text, ignoring case, and
 * their ancestors; it changes as the text is typed and re-expands the tree given to setTree,
 * keeping the selected nodes that stay visible.
 */
package com.jidesoft.tree;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class QuickTreeFilterField extends JPanel {
    private TreeModel model;
    private JTextField textField = new JTextField();
    private boolean fromStart = false;
    private JTree tree;
    private FilteredTreeModel displayModel = new FilteredTreeModel();

    public QuickTreeFilterField(TreeModel model) {
        super(new BorderLayout());
        this.model = model;
        add(textField);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                refilter();
            }

            public void removeUpdate(DocumentEvent e) {
                refilter();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                refilter();
            }

            public void treeNodesInserted(TreeModelEvent e) {
                refilter();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                refilter();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                refilter();
            }
        });
    }

    protected String convertElementToString(Object element) {
        return String.valueOf(element);
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
        refilter();
    }

    public TreeModel getDisplayTreeModel() {
        return displayModel;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    private void refilter() {
        TreePath[] selection = tree == null ? null : tree.getSelectionPaths();
        displayModel.filter(textField.getText());
        if (tree == null)
            return;
        TreeUtils.expandAll(tree, true);
        for (int i = 0; selection != null && i < selection.length; i++) {
            if (displayModel.isVisible(selection[i]))
                tree.addSelectionPath(selection[i]);
        }
    }

    private class FilteredTreeModel implements TreeModel {
        private EventListenerList listeners = new EventListenerList();
        /** visible children by node; null when nothing is filtered */
        private Map children = null;

        void filter(String text) {
            if (text.length() == 0) {
                children = null;
            } else {
                children = new HashMap();
                collect(model.getRoot(), text.toLowerCase());
            }
            Object root = getRoot();
            TreeModelEvent e = new TreeModelEvent(this, root == null ? null : new TreePath(root));
            Object[] l = listeners.getListenerList();
            for (int i = l.length - 2; i >= 0; i -= 2)
                ((TreeModelListener) l[i + 1]).treeStructureChanged(e);
        }

        /** records the visible children of node and tells whether node or one of its descendants matches */
        private boolean collect(Object node, String text) {
            List visible = new ArrayList();
            for (int i = 0; i < model.getChildCount(node); i++) {
                Object child = model.getChild(node, i);
                if (collect(child, text))
                    visible.add(child);
            }
            children.put(node, visible);
            String s = node == null ? "" : String.valueOf(convertElementToString(node)).toLowerCase();
            return !visible.isEmpty() || (fromStart ? s.startsWith(text) : s.indexOf(text) != -1);
        }

        boolean isVisible(TreePath path) {
            for (TreePath p = path; p.getParentPath() != null; p = p.getParentPath()) {
                if (getIndexOfChild(p.getParentPath().getLastPathComponent(), p.getLastPathComponent()) == -1)
                    return false;
            }
            return path.getPathComponent(0) == getRoot();
        }

        public Object getRoot() {
            return model.getRoot();
        }

        public Object getChild(Object parent, int index) {
            return children == null ? model.getChild(parent, index) : ((List) children.get(parent)).get(index);
        }

        public int getChildCount(Object parent) {
            if (children == null)
                return model.getChildCount(parent);
            List list = (List) children.get(parent);
            return list == null ? 0 : list.size();
        }

        public boolean isLeaf(Object node) {
            return model.isLeaf(node);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            model.valueForPathChanged(path, newValue);
        }

        public int getIndexOfChild(Object parent, Object child) {
            return children == null ? model.getIndexOfChild(parent, child)
                    : children.containsKey(parent) ? ((List) children.get(parent)).indexOf(child) : -1;
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }
    }
}
