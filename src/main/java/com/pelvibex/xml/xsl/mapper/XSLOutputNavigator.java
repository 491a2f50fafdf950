package com.pelvibex.xml.xsl.mapper;

import com.pelvibex.tree.filter.TreePathUnwrapFilter;
import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.XMLStructure;
import com.pelvibex.xml.xsl.infoset.XSLClarkNameConvertor;

import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Navigates from the path of a node of a compiled stylesheet to the paths of the output structure's
 * nodes it builds: the Clark names of the fixed elements and attributes on the path are matched
 * in turn, from the output document down.
 */
public class XSLOutputNavigator implements Navigator {
    /**
     * The output structure whose tree paths this navigator returns.
     */
    protected XMLStructure output;
    protected Navigator navigator;

    public XSLOutputNavigator(XMLStructure output) {
        this.output = output;
        // Walks the output infoset as tree paths; the filter is applied to every child the inner
        // navigator returns.
        navigator = new FilterNavigator(new TreePathNavigator(output.getInfoSetNavigator()), new TreePathUnwrapFilter(output.getInfoset()));
    }

    public Visitor children(Object object) {
        TreePath path = (TreePath)object;
        // Matching starts from the root of the output model, so a path with no fixed nodes yields
        // only that root path.
        List nodes = Collections.singletonList(new TreePath(output.getModel()));
        for (int i = 0; i < path.getPathCount(); i++) {
            Object node = path.getPathComponent(i);
            // Only fixed elements and attributes name output nodes; every other instruction on the
            // path is skipped.
            if (!(node instanceof FixedElement || node instanceof FixedAttribute))
                continue;
            String clarkName = XSLClarkNameConvertor.getInstance().toString(node);
            List matches = new ArrayList();
            for (Iterator iter = nodes.iterator(); iter.hasNext(); ) {
                Visitor children = navigator.children(iter.next());
                // The children visitor signals its end by returning null.
                for (TreePath child; (child = (TreePath)children.next()) != null; ) {
                    if (clarkName.equals(output.getClarkNameConvertor().toString(child.getLastPathComponent())))
                        matches.add(child);
                }
            }
            // Every match is kept and followed, so duplicate names fan out; no match at one step
            // leaves the result empty.
            nodes = matches;
        }
        return new CollectionVisitor(nodes);
    }
}
