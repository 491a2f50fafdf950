/*
 * Contract for evaluating an expression with a visitor, tree path and Saxon standalone context.
 */
package com.pelvibex.xml.saxon;

import com.pelvibex.tree.visitor.Visitor;

import net.sf.saxon.xpath.StandaloneContext;

import javax.swing.tree.TreePath;

public interface Evaluator {
    Visitor evaluate(Object expr, Visitor ctx, TreePath path, StandaloneContext context);
}
