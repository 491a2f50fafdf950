package com.pelvibex.xml.saxon;

import net.sf.saxon.expr.ComputedExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.xpath.XPathException;

/**
 * A placeholder expression with no real behaviour.
 */

public class DummyExpression extends ComputedExpression {

    /**
     * Get the cardinality of the expression; always 0 here.
     */

    @Override
    protected int computeCardinality() {
        // Zero sets no cardinality flags.
        return 0;
    }

    /**
     * Analysis is not supported; always returns null.
     *
     * @param env the context in which the expression appears
     * @return null
     */
    public Expression analyze(StaticContext env) throws XPathException {
        // Saxon uses the returned expression in place of this one, so analysing a tree that holds
        // this node yields null there.
        return null;
    }

    /**
     * Get the type of the expression; always null here.
     */

    public ItemType getItemType() {
        return null;
    }

    /**
     * Displays nothing.
     */

    public void display(int level, NamePool pool) {
    }

}
