/*
 * Renders a Saxon expression to text by pointing System.err at an in-memory buffer while display
 * writes the expression tree, then returning what was captured. Any other object falls back to its
 * own toString, and a null argument throws NullPointerException.
 */
package com.pelvibex.xml.xpath;

import com.pelvibex.tree.string.StringConvertor;

import net.sf.saxon.expr.Expression;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * SaxonStringConvertor turns a root of an expression into a string
 * representation of this expression.
 */
public class SaxonStringConvertor implements StringConvertor {
	public String toString(Object object) {
		if (object instanceof Expression) {
			Expression expression = (Expression) object;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = System.err;
			try {
				System.setErr(new PrintStream(baos));
				expression.display(0, null);
				return baos.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return e.getClass().getName();
			} finally {
				// Restores the saved stream even when display throws, so later error output is not
				// captured into the buffer.
				System.setErr(ps);
			}
		} else {
			return object.toString();
		}
	}

	public static SaxonStringConvertor getInstance() {
		return SINGLETON;
	}

	private static final SaxonStringConvertor SINGLETON = new SaxonStringConvertor();
}
