/*
 * Empty border that indents a tree cell by its depth and pads it vertically to center it in a
 * look-and-feel tree row.
 */
package com.pelvibex.swing.combo.tree;

import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

class IndentBorder extends EmptyBorder {
    int indent = UIManager.getIcon("Tree.expandedIcon").getIconWidth() +
        UIManager.getInt("Tree.leftChildIndent");
    int height = UIManager.getInt("Tree.rowHeight");

    public IndentBorder() {
        super(0,0,0,0);

        if( height == 0 )
            height = 16;
    }
    
    public void setDepth(int depth) {
        left = indent * depth;
    }
    
    public void setComponentHeight(int comp_height)
    {
        // With a row height of 16 and a component 10 high, top and bottom each become 3.
        top = bottom = (height-comp_height)/2;
    }
}
