/*
 * Presents a TreeModel to a combo box as a flat list in preorder, optionally hiding the root, and
 * keeps the selected item separately. Each size or element lookup builds a new
 * PreorderEnumeration, so every call walks the tree again from the root.
 */
package com.pelvibex.swing.combo.tree;

import java.util.Enumeration;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.tree.TreeModel;

public class TreeListModel extends AbstractListModel implements ComboBoxModel {

    public TreeListModel (TreeModel tree_model, boolean show_root ) {
        super();
        treeModel = tree_model;
        showRoot = show_root;
    }

    //AbstractListModel Impl
    public int getSize() {
        int n = 0;
        Enumeration enumer = new PreorderEnumeration(treeModel);

        while(enumer.hasMoreElements()) {
            enumer.nextElement();
            n++;
        }

        // Hiding the root subtracts one, so a tree that holds only a root gives size 0.
        return showRoot ? n : n-1;
    }
    
    public Object getElementAt(int i) {

        // Skipping the root shifts indices by one: index 0 then returns the second preorder node.
        if( !showRoot ) i++;

        Enumeration enumer = new PreorderEnumeration(treeModel);

        for(int k=0; k<i; k++) {
            enumer.nextElement();
        }

        return enumer.nextElement();

    }

    //ComboBoxModel Impl

    public void setSelectedItem(Object item) {
        // An event fires only on a real change, including a change to or from null; -1 for both
        // indices marks no list range.
        if((selectedObject != null && !selectedObject.equals( item )) ||
                (selectedObject == null && item != null)) {
            selectedObject = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    public Object getSelectedItem() {
        return selectedObject;
    }


    private TreeModel treeModel = null;
    private boolean showRoot = true;
    private Object selectedObject = null;
    
}
