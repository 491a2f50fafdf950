/*
 * Rebuilds XPath source text from a compiled Saxon expression tree. toString walks the tree
 * depth-first through XPathNavigator, and the walker hands each node to the task that the
 * constructor mapped to its class. Each task receives a stack holding the strings already built
 * for that node's children, with the first child on top. It pops what it needs and returns its own
 * string, which then becomes input for its parent. The string built for the root is the result.
 */
package com.pelvibex.xml.xpath;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.navigator.walker.DepthFirstWalker;
import com.pelvibex.tree.navigator.walker.Walker;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.saxon.SaxonUtil;

import net.sf.saxon.expr.AtomicSequenceConverter;
import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.CardinalityChecker;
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
import net.sf.saxon.expr.ParentNodeExpression;
import net.sf.saxon.expr.PathExpression;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.Tokenizer;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.om.Axis;
import net.sf.saxon.sort.Reverser;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import java.util.Stack;

/**
 * XPathCompleteStringConvertor turns a root of an expression into a string
 * representation of this expression.
 */
public class XPathCompleteStringConvertor extends DefaultDispatcher implements StringConvertor {
	public String toString(Object object) {
		XPathNavigator navigator = XPathNavigator.getInstance();
		// define a walker component
		Walker walker = new DepthFirstWalker(object, navigator);

		try {
			// Any failure in a task, such as an unexpected stack layout or a failed cast, is
			// reported by printing the stack trace and returning the exception's text instead of
			// an expression.
			return (String) walker.delegateTasks(this);
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	/**
	 * Catch-all task reached through the Object mapping: it reports the unmapped class on
	 * System.err and uses the class name as its text, so unknown nodes stay visible in the output.
	 */
	static DepthFirstWalker.NodeTask debugTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			System.err.println("nodetask for :" + object.getClass() + " not found.");
			return object.getClass().getName();
		}
	};

	static DepthFirstWalker.NodeTask rootExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			return "/";
		}
	};

	static DepthFirstWalker.NodeTask contextItemExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			return ".";
		}
	};

	static DepthFirstWalker.NodeTask parentNodeExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			return "..";
		}
	};

	static DepthFirstWalker.NodeTask axisExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			AxisExpression expr = (AxisExpression) object;
			String test = expr.getNodeTest() == null ? "node()" : expr.getNodeTest().toString();
			switch (expr.getAxis()) {
				case Axis.ATTRIBUTE:
					return "@" + test;
				case Axis.CHILD:
					return test;
				case Axis.PARENT:
					return test.equals("node()") ? ".." : Axis.axisName[expr.getAxis()] + "::" + test;
				case Axis.SELF:
					return test.equals("node()") ? "." : Axis.axisName[expr.getAxis()] + "::" + test;
				default:
					return Axis.axisName[expr.getAxis()] + "::" + test;
			}
		}
	};

	static DepthFirstWalker.NodeTask pathExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {			
			// When the path starts at the root expression no slash is added, since the root
			// already renders as "/": the root followed by child step a gives "/" + "" + "a" =
			// "/a", while steps a and b give "a/b".
			String delimitter = ((Expression) object).getSubExpressions()[0] instanceof RootExpression ? "" : "/";
			return collectedValues.pop() + delimitter + collectedValues.pop();
		}
	};

	static DepthFirstWalker.NodeTask filterExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			return collectedValues.pop() + "[" + collectedValues.pop() + "]";
		}
	};

	static DepthFirstWalker.NodeTask binaryExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			// The operator code is read from the object's field named "operator" and looked up in
			// Tokenizer.tokens for its symbol. Every binary form is wrapped in parentheses, e.g.
			// "(a = b)", so nesting survives without precedence rules.
			int operator = ((Integer) SaxonUtil.field(object, "operator")).intValue();
			return "(" + collectedValues.pop() + " " + Tokenizer.tokens[operator] + " " + collectedValues.pop() + ")";
		}
	};

	static DepthFirstWalker.NodeTask functionCallTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			FunctionCall expr = (FunctionCall) object;
			StringBuffer result = new StringBuffer(expr.getName() + "(");
			// Treats every entry left on the stack as an argument, so this relies on the stack
			// holding only this call's argument strings. With no arguments it yields "name()", and
			// with two it yields "name(x, y)".
			if (!collectedValues.isEmpty())
				result.append(collectedValues.pop());
			while (!collectedValues.isEmpty())
				result.append(", ").append(collectedValues.pop());
			return result + ")";
		}
	};

	static DepthFirstWalker.NodeTask valueTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			Expression expr = (Expression) object;
			// Constants are evaluated with no context. String values are wrapped in single quotes
			// with embedded quotes doubled, so it's becomes 'it''s', while other values such as
			// numbers are written exactly as evaluated.
			String value = expr.evaluateAsString(null);
			return expr instanceof StringValue ? "'" + value.replaceAll("'", "''") + "'" : value;
		}
	};
	
	/**
	 * Wrapper nodes such as atomizers, cardinality checks and reversers add nothing to the text
	 * and pass through their single child's string.
	 */
	static DepthFirstWalker.NodeTask simpleTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			return collectedValues.pop();
		}
	};
	
	static DepthFirstWalker.NodeTask variableReferenceTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			VariableReference expr = (VariableReference) object;
			return "$" + expr.getBinding().getVariableName();
		}
	};
	
	static DepthFirstWalker.NodeTask forExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			ForExpression expr = (ForExpression) object;
			// The first popped string is the bound sequence and the second is the return clause.
			return "for $" + expr.getVariableName() + " in " + collectedValues.pop() + " return " + collectedValues.pop();
		}
	};
	
	static DepthFirstWalker.NodeTask ifExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			IfExpression expr = (IfExpression) object;			
			String result = "if " + collectedValues.pop() + " then " + collectedValues.pop();
			// The else part is appended only when a third child string remains; with two children
			// the result ends after the then branch.
			if (!collectedValues.isEmpty()) 
				result += " else " + collectedValues.pop();
			return result;
		}
	};
	
	static DepthFirstWalker.NodeTask instanceOfExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			InstanceOfExpression expr = (InstanceOfExpression) object;			
			// The target type is read from the field named "targetType" and printed with its own
			// toString.
			return "(" + collectedValues.pop() + ") instance of " + SaxonUtil.field(object, "targetType");
		}
	};

	static DepthFirstWalker.NodeTask castExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			CastExpression expr = (CastExpression) object;			
			return "(" + collectedValues.pop() + ") cast as " + expr.getItemType();
		}
	};
	
	static DepthFirstWalker.NodeTask castableExpressionTask = new DepthFirstWalker.NodeTask() {
		public Object evaluate(Object object, Stack collectedValues) throws Exception {
			CastableExpression expr = (CastableExpression) object;			
			return "(" + collectedValues.pop() + ") castable as " + expr.getItemType();
		}
	};
	
	/**
	 * Created on the first call, with the same instance returned on every later call.
	 */
	public static XPathCompleteStringConvertor getInstance() {
		if (SINGLETON == null)
			SINGLETON = new XPathCompleteStringConvertor();
		return SINGLETON;
	}

	private static XPathCompleteStringConvertor SINGLETON;

	public XPathCompleteStringConvertor() {
		System.err.println("const");
		mapObject(RootExpression.class, rootExpressionTask);
		mapObject(ContextItemExpression.class, contextItemExpressionTask);
		mapObject(ParentNodeExpression.class, parentNodeExpressionTask);
		mapObject(AxisExpression.class, axisExpressionTask);
		mapObject(PathExpression.class, pathExpressionTask);
		mapObject(FilterExpression.class, filterExpressionTask);
		mapObject(SaxonUtil.BINARY_EXPRESSION, binaryExpressionTask);
		mapObject(FunctionCall.class, functionCallTask);
		mapObject(Value.class, valueTask);
		mapObject(VariableReference.class, variableReferenceTask);
		mapObject(ForExpression.class, forExpressionTask);
		mapObject(IfExpression.class, ifExpressionTask);
		mapObject(InstanceOfExpression.class, instanceOfExpressionTask);
		mapObject(CastExpression.class, castExpressionTask);
		mapObject(CastableExpression.class, castableExpressionTask);
		mapObject(Reverser.class, simpleTask);
		mapObject(AtomicSequenceConverter.class, simpleTask);
		mapObject(FirstItemExpression.class, simpleTask);
		mapObject(Atomizer.class, simpleTask);
		mapObject(CardinalityChecker.class, simpleTask);
		// Object is mapped as the fallback for classes with no mapping of their own, which sends
		// them to debugTask.
		mapObject(Object.class, debugTask);
	}
}
