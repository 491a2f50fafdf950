package com.pelvibex.xml.saxon;

import net.sf.saxon.expr.StaticContext;

/**
 * This class holds the compiled object resulting from compiling an XPath expression
 * using Saxon.
 *
 */
public class SaxonCompiledObject {
    /**
     * Public and mutable; holds the compiled form together with the static context it was compiled
     * in.
     */
    public StaticContext env;
    public Object compiledObject;

    public SaxonCompiledObject(StaticContext env, Object o) {
        this.compiledObject = o;
        this.env = env;
    }
}
