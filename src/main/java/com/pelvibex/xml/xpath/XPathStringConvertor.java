/*
 * Gives each node of a Saxon expression tree a short label, not the full expression text. It
 * overrides the XPathDispatcher handlers to return a string for each expression kind and falls
 * back to toString for anything unhandled. A path shows as "/", a filter as "[]", an operator as
 * its token and a function call as its name followed by "()", so operands do not appear. Wrapper
 * expressions such as Reverser, Atomizer and ItemChecker show the label of their base or first
 * sub-expression instead of their own. One shared instance is exposed through getInstance.
 */
package com.pelvibex.xml.xpath;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.saxon.SaxonUtil;

import net.sf.saxon.expr.AtomicSequenceConverter;
import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.CastExpression;
import net.sf.saxon.expr.CastableExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.FirstItemExpression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.FunctionCall;
import net.sf.saxon.expr.IfExpression;
import net.sf.saxon.expr.InstanceOfExpression;
import net.sf.saxon.expr.ItemChecker;
import net.sf.saxon.expr.ParentNodeExpression;
import net.sf.saxon.expr.PathExpression;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.Tokenizer;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.VennExpression;
import net.sf.saxon.om.Axis;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.sort.Reverser;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;
import net.sf.saxon.xpath.XPathException;

public class XPathStringConvertor extends XPathDispatcher implements StringConvertor
{
	private static final XPathStringConvertor SINGLETON= new XPathStringConvertor();
	/**
	 * Handlers that recurse pass a plain Expression, which resolves to this overload and so runs
	 * the full type chain again.
	 */
	public Object dispatch(Object obj)
	{
		Object s = super.dispatch(obj);
		
		if (s != null)
			return s;
		
		// Anything that no handler labeled ends here: null becomes the text "null" and other
		// objects become their toString.
		if (obj == null)
			return "null";
		return obj.toString();
	}

	public static XPathStringConvertor getInstance()
	{
		return SINGLETON;
	}

	/**
	 * Every handler in this class returns a String, and this cast relies on that.
	 */
	public String toString(Object obj)
	{
		return (String)dispatch(obj);
	}

	protected Object dispatch(RootExpression e)
	{
		return "${Document}";
	}

	protected Object dispatch(ContextItemExpression e)
	{
		return ".";
	}

	protected Object dispatch(ParentNodeExpression e)
	{
		return "..";
	}

	protected Object dispatch(AxisExpression e)
	{
		switch(e.getAxis())
		{
		// Attribute steps use the abbreviated @ form, and child steps, just below, show only the
		// node test.
		case Axis.ATTRIBUTE:
			return "@"+dispatch(e.getNodeTest());
		case Axis.CHILD:
			return dispatch(e.getNodeTest());
		case Axis.PARENT:
			{
				// Example: a parent step with a null node test builds "parent::node()", which is
				// shortened to "..". A parent step with any other test keeps the long form.
				String s=Axis.axisName[e.getAxis()]+"::"+dispatch(e.getNodeTest());
				if (s.equals("parent::node()"))
					return "..";
				return s;
			}
		case Axis.SELF:
			{
				String s=Axis.axisName[e.getAxis()]+"::"+dispatch(e.getNodeTest());
				// The self axis is handled the same way: only "self::node()" collapses to ".".
				if (s.equals("self::node()"))
					return ".";
				return s;
			}
		default:
			// Other axes use the full axis name from Axis.axisName, indexed by the axis number.
			return Axis.axisName[e.getAxis()]+"::"+dispatch(e.getNodeTest());
		}
	}

	protected Object dispatch(Reverser e)
	{
		// Wrapper nodes pass through. The argument is an Expression, so the call goes back through
		// dispatch(Object) and labels the wrapped expression.
		return dispatch(e.getBaseExpression());
	}

	protected Object dispatch(AtomicSequenceConverter e)
	{
		// Expects at least one sub-expression, and uses index 0 as the wrapped operand.
		return dispatch(e.getSubExpressions()[0]);
	}

	protected Object dispatch(FirstItemExpression e)
	{
		return dispatch(e.getSubExpressions()[0]);
	}

	protected Object dispatch(Atomizer e)
	{
		return dispatch(e.getSubExpressions()[0]);
	}

	protected Object dispatch(ItemChecker e)
	{
		return dispatch(e.getSubExpressions()[0]);
	}

	protected Object dispatch(PathExpression e)
	{
		return "/";
	}

	protected Object dispatch(FilterExpression e)
	{
		return "[]";
	}

	protected Object dispatchBinary(Expression e)
	{
		// Reads the operator field through SaxonUtil.field and expects an Integer, which indexes
		// Tokenizer.tokens to give the operator's symbol.
		return Tokenizer.tokens[((Integer)SaxonUtil.field(e, "operator")).intValue()];
	}
	protected Object dispatch(VennExpression e)
	{
		return Tokenizer.tokens[((Integer)SaxonUtil.field(e, "operator")).intValue()];
	}

	protected Object dispatch(FunctionCall e)
	{
		return e.getName()+"()";
	}

	protected Object dispatch(Value e)
	{
		try
		{
			String s= e.evaluateAsString(null);
			// String values become XPath literals by doubling quotes inside single quotes, so it's
			// becomes 'it''s'. Other values, such as numbers, appear as their bare string.
			if (e instanceof StringValue)
				return "'"+s.replaceAll("'", "''")+"'";
			return s;
		}
		catch (XPathException ex)
		{
			// The checked XPathException is wrapped so that the Object-returning dispatch
			// signature needs no throws clause.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Not reached through the dispatch chain. Overload resolution picks it where a NodeTest is
	 * passed, as in the axis handler. A null test is shown as node().
	 */
	protected Object dispatch(NodeTest e)
	{
		if (e == null)
			return "node()";
		return e.toString();
	}

	protected Object dispatch(VariableReference e)
	{
		// Uses the variable name of the binding that the reference points to.
		return "$"+e.getBinding().getVariableName();
	}

	protected Object dispatch(ForExpression e)
	{
		// Only the bound variable is shown, in the form "for $x".
		return "for $"+e.getVariableName();
	}

	protected Object dispatch(IfExpression e)
	{
		return e.toString();
	}

	protected Object dispatch(InstanceOfExpression e)
	{
		// targetType is read through SaxonUtil.field and appended in its string form.
		return "instance of "+SaxonUtil.field(e, "targetType");
	}

	protected Object dispatch(CastExpression e)
	{
		return "cast as "+e.getItemType();
	}

	protected Object dispatch(CastableExpression e)
	{
		return "castable as "+e.getItemType();
	}
}
