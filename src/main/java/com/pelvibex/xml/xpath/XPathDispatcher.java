/*
 * Routes an object to a handler chosen by its type. dispatch takes any object. When that object is
 * a Saxon Expression, localDispatch tests it against a fixed list of expression classes and calls
 * the overload for the first class that matches. Every overload here returns null, so a subclass
 * overrides only the cases it handles. A null result falls back to DefaultDispatcher's dispatch,
 * whether it comes from an unmatched class, a non-Expression or an overload that was not
 * overridden. The class holds no state.
 */
package com.pelvibex.xml.xpath;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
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
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.VennExpression;
import net.sf.saxon.sort.Reverser;
import net.sf.saxon.value.Value;

public class XPathDispatcher extends DefaultDispatcher
{
	public Object dispatch(Object obj)
	{
		Object result = null;
		if (obj instanceof Expression)
		{
			result = localDispatch((Expression) obj);
		}
		// Null means "not handled". A handler therefore cannot give null as a real answer, because
		// the parent dispatcher's result would replace it.
		if (result == null)
			result = super.dispatch(obj);
		return result;
	}

	/**
	 * The tests run from top to bottom and the first match wins. An expression that is an instance
	 * of two listed classes reaches only the earlier handler, so moving a test changes which
	 * handler runs. Returns null when no listed class matches.
	 */
	private Object localDispatch(Expression expression)
	{
		if (expression instanceof RootExpression)
			return dispatch((RootExpression) expression);
		if (expression instanceof PathExpression)
			return dispatch((PathExpression) expression);
		if (expression instanceof AxisExpression)
			return dispatch((AxisExpression) expression);
		if (expression instanceof ParentNodeExpression)
			return dispatch((ParentNodeExpression) expression);
		if (expression instanceof ContextItemExpression)
			return dispatch((ContextItemExpression) expression);
		if (expression instanceof FilterExpression)
			return dispatch((FilterExpression) expression);
		if (expression instanceof VennExpression)
			return dispatch((VennExpression) expression);
		if (expression instanceof AtomicSequenceConverter)
			return dispatch((AtomicSequenceConverter) expression);
		if (expression instanceof FirstItemExpression)
			return dispatch((FirstItemExpression) expression);
		if (expression instanceof Atomizer)
			return dispatch((Atomizer) expression);
		if (expression instanceof Reverser)
			return dispatch((Reverser) expression);
		if (expression instanceof FunctionCall)
			return dispatch((FunctionCall) expression);
		// Binary expressions are matched with isInstance on the class object that SaxonUtil holds,
		// not with an instanceof test. They go to dispatchBinary, which takes a plain Expression.
		if (SaxonUtil.BINARY_EXPRESSION.isInstance(expression))
			return dispatchBinary(expression);
		if (expression instanceof Value)
			return dispatch((Value) expression);
		if (expression instanceof VariableReference)
			return dispatch((VariableReference) expression);
		if (expression instanceof ForExpression)
			return dispatch((ForExpression) expression);
		if (expression instanceof IfExpression)
			return dispatch((IfExpression) expression);
		if (expression instanceof ItemChecker)
			return dispatch((ItemChecker) expression);
		if (expression instanceof InstanceOfExpression)
			return dispatch((InstanceOfExpression) expression);
		if (expression instanceof CastExpression)
			return dispatch((CastExpression) expression);
		if (expression instanceof CastableExpression)
			return dispatch((CastableExpression) expression);
		return null;
	}

	/**
	 * Each default handler returns null, so unless a subclass overrides it, the object goes on to
	 * the parent dispatcher.
	 */
	protected Object dispatch(RootExpression e)
	{
		return null;
	}

	protected Object dispatch(ContextItemExpression e)
	{
		return null;
	}

	protected Object dispatch(ParentNodeExpression e)
	{
		return null;
	}

	protected Object dispatch(VennExpression e)
	{
		return null;
	}

	protected Object dispatch(PathExpression e)
	{
		return null;
	}

	protected Object dispatch(FilterExpression e)
	{
		return null;
	}

	protected Object dispatch(Reverser e)
	{
		return null;
	}

	protected Object dispatch(FunctionCall e)
	{
		return null;
	}

	protected Object dispatch(AtomicSequenceConverter e)
	{
		return null;
	}

	protected Object dispatch(FirstItemExpression e)
	{
		return null;
	}

	protected Object dispatch(Atomizer e)
	{
		return null;
	}

	protected Object dispatch(AxisExpression e)
	{
		return null;
	}

	/**
	 * Receives every expression matched by SaxonUtil.BINARY_EXPRESSION. The exact class is not
	 * named here, so the parameter is a plain Expression.
	 */
	protected Object dispatchBinary(Expression e)
	{
		return null;
	}

	protected Object dispatch(Value e)
	{
		return null;
	}

	protected Object dispatch(VariableReference e)
	{
		return null;
	}

	protected Object dispatch(ForExpression e)
	{
		return null;
	}

	protected Object dispatch(IfExpression e)
	{
		return null;
	}

	protected Object dispatch(ItemChecker e)
	{
		return null;
	}

	protected Object dispatch(InstanceOfExpression e)
	{
		return null;
	}

	protected Object dispatch(CastExpression e)
	{
		return null;
	}

	protected Object dispatch(CastableExpression e)
	{
		return null;
	}
}
