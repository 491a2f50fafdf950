package com.pelvibex.xml.xsl.mapper;

import com.pelvibex.tree.filter.AllFilter;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.tree.visitor.VisitorVisitor;
import com.pelvibex.tree.visitor.axis.AncestorVisitor;
import com.pelvibex.tree.visitor.axis.PrecedingSiblingVisitor;
import com.pelvibex.xml.xsl.XSLNavigator;

import javax.swing.tree.TreePath;

/**
 * Navigates from the path of a node of a compiled stylesheet to the paths of the nodes
 * that run before it: the preceding siblings of the node and of each of its ancestors, outermost first.
 */
public class XSLExecutionNavigator implements Navigator {
    private static XSLExecutionNavigator SINGLETON = new XSLExecutionNavigator();

    public static XSLExecutionNavigator getInstance() {
        return SINGLETON;
    }

    /**
     * Walks the compiled stylesheet by tree paths.
     */
    private Navigator navigator = new TreePathNavigator(new XSLNavigator());

    /**
     * Here the children of a path are its preceding siblings.
     */
    private Navigator precedingSiblingNavigator = new Navigator() {
        public Visitor children(Object path) {
            return new PrecedingSiblingVisitor(navigator, (TreePath)path);
        }
    };

    public Visitor children(Object path) {
        // For each path given by AncestorVisitor, the preceding siblings are visited in turn.
        return new VisitorVisitor(precedingSiblingNavigator, new AncestorVisitor((TreePath)path, AllFilter.ACCEPT_ALL_FILTER, true));
    }
}
