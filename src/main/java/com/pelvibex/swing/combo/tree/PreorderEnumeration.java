/*
 * Walks a TreeModel in preorder using a stack of enumerations, one for each level that still holds
 * unvisited nodes. It records the depth of each node it returns, so callers can read that depth
 * through getDepth right after nextElement.
 */
package com.pelvibex.swing.combo.tree;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.swing.tree.TreeModel;

/*
  A simple enumeration of tree nodes in preorder.
  It doesn't clone any tree path.
  Also you can use depth
*/
class PreorderEnumeration implements Enumeration {
    private TreeModel treeModel;
    protected Stack stack;

    private int depth = 0;

    public PreorderEnumeration(TreeModel tree_model) {
        treeModel = tree_model;
        Vector vec = new Vector(1);
        vec.addElement(tree_model.getRoot());
        stack = new Stack();
        // The root is seeded as a one-element enumeration, so nextElement treats it like any child
        // list and gives it depth 0.
        stack.push(vec.elements());
    }
	 
    public boolean hasMoreElements() {
        return (!stack.empty() &&
                ((Enumeration)stack.peek()).hasMoreElements());
    }

    public Object nextElement() {
        Enumeration enumer = (Enumeration)stack.peek();

        Object node = enumer.nextElement();
        // Only ChildrenEnumeration levels carry a depth; the seeded root level counts as 0.
        depth = enumer instanceof ChildrenEnumeration ? ((ChildrenEnumeration)enumer).depth : 0;


        // An exhausted level is popped before the children are pushed, so the stack never keeps an
        // empty enumeration. hasMoreElements relies on this because it only checks the top.
        if(!enumer.hasMoreElements())
            stack.pop();


        enumer = new ChildrenEnumeration(treeModel, node);
        ((ChildrenEnumeration)enumer).depth = depth+1;

        // Leaf nodes push nothing, so the walk resumes at the next sibling or an ancestor's
        // sibling.
        if(enumer.hasMoreElements())
            stack.push(enumer);

        return node;
    }

    public int getDepth() {
        return depth;
    }
}
