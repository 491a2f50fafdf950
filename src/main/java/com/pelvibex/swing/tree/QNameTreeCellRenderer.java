/*
 * Draws QNameTreeModel nodes. Namespace strings get a shared namespace icon, and QNames show their
 * local part with the icon given to the constructor. Any other node, such as the root array, keeps
 * the default renderer's text and icon.
 */
package com.pelvibex.swing.tree;

import com.pelvibex.swing.SwingUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.xml.namespace.QName;

public class QNameTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Loaded once, when the class is initialised, and shared by every instance.
     */
    private static Icon namespaceIcon =
        SwingUtil.getImageIcon(QNameTreeCellRenderer.class, "Namespace");
    private Icon qnameIcon = null;

    public QNameTreeCellRenderer(Icon qnameIcon) {
        this.qnameIcon = qnameIcon;
    }

    public Component getTreeCellRendererComponent(JTree jTree, Object o,
                                                  boolean sel, boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {

        // Icons are set after super so they replace the default leaf and folder icons for these
        // rows.
        super.getTreeCellRendererComponent(jTree, o, sel, expanded, leaf, row, hasFocus);
        if (o instanceof String) {
            setIcon(namespaceIcon);
        }
        else if (o instanceof QName) {
            setText(((QName) o).getLocalPart());
            setIcon(qnameIcon);
        }
        return this;
    }
}
