/*
 * Lets generic tree code walk a Saxon expression tree: an Expression's children are its
 * sub-expressions in getSubExpressions order, and any other object, null included, has none.
 */
package com.pelvibex.xml.xpath;

import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.ArrayVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.Visitor;

import net.sf.saxon.expr.Expression;

public class XPathNavigator implements Navigator
{
	private static XPathNavigator SINGLETON= new XPathNavigator();

	public static XPathNavigator getInstance()
	{
		return SINGLETON;
	}

	public Visitor children(Object obj)
	{
		if (obj instanceof Expression)
			return new ArrayVisitor(((Expression)obj).getSubExpressions());
		return EmptyVisitor.getInstance();
	}
}
