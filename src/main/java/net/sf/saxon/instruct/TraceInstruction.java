package net.sf.saxon.instruct;

/**
 * An instruction wrapping another for tracing. Saxon 7.9.1 compiles no such wrapper,
 * so no compiled stylesheet contains one.
 */
public abstract class TraceInstruction extends ExprInstruction {
}
