/*
 * Treats compiled Saxon stylesheets and queries as a tree by giving each node a Visitor over its
 * children. children() asks a DefaultDispatcher for the Navigator registered for the node and
 * delegates to it. Each anonymous navigator casts the node and wraps its parts in array,
 * single-object, collection or concatenated visitors, reading many parts with SaxonUtil.field when
 * Saxon gives no accessor. Returned children are dispatched again by the caller, so a stylesheet
 * leads to its executable, then to templates and rule manager, then to modes, rules, instructions
 * and expressions.
 */
package com.pelvibex.xml.saxon;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.visitor.ArrayVisitor;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.ConcatVisitor;
import com.pelvibex.tree.visitor.DiscontinousArrayVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.saxon.visitor.NamedTemplateVisitor;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.instruct.Attribute;
import net.sf.saxon.instruct.CallTemplate;
import net.sf.saxon.instruct.Choose;
import net.sf.saxon.instruct.Element;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.ExprInstruction;
import net.sf.saxon.instruct.FunctionInstr;
import net.sf.saxon.instruct.Instruction;
import net.sf.saxon.instruct.Sequence;
import net.sf.saxon.instruct.Template;
import net.sf.saxon.instruct.UserFunction;
import net.sf.saxon.instruct.Variable;
import net.sf.saxon.instruct.When;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.query.XQueryFunction;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.RuleManager;

import java.util.ArrayList;
import java.util.Map;

public class SaxonNavigator implements Navigator{
	protected DefaultDispatcher dispatcher= new DefaultDispatcher();
			
	public SaxonNavigator(){
		// Instance field initializers run before this body, so every navigator field below is
		// already set when it is registered here.
		dispatcher.mapObject(Expression.class,expressionNavigator);
		dispatcher.mapObject(XQueryExpression.class,xqueryExpressionNavigator);
		dispatcher.mapObject(Executable.class,executableNavigator);
		dispatcher.mapObject(SaxonCompiledObject.class, saxonCompiledObjectNavigator);
		dispatcher.mapObject(StaticQueryContext.class,staticQueryContextNavigator);
		dispatcher.mapObject(XQueryFunction.class,xqueryFunctionNavigator);
		dispatcher.mapObject(RuleManager.class,ruleManagerNavigator);
		dispatcher.mapObject(Mode.class,modeNavigator);
		dispatcher.mapObject(Template.class,templateNavigator);
		dispatcher.mapObject(CallTemplate.class,callTemplateNavigator);
		dispatcher.mapObject(PreparedStyleSheet.class,preparedStyleSheetNavigator);
		// Mode's nested Rule class is registered through a Class object that SaxonUtil resolves by
		// name.
		dispatcher.mapObject(SaxonUtil.RULE, ruleNavigator);
		dispatcher.mapObject(Instruction.class, instructionNavigator);
		dispatcher.mapObject(Choose.class, chooseNavigator);
		dispatcher.mapObject(UserFunction.class, userFunctionNavigator);
		dispatcher.mapObject(FunctionInstr.class, functionInstrNavigator);
		dispatcher.mapObject(ExprInstruction.class, exprInstructionNavigator);
		dispatcher.mapObject(Sequence.class, sequenceInstructionNavigator);
		dispatcher.mapObject(Variable.class, variableNavigator);
		dispatcher.mapObject(Element.class, elementNavigator);
		dispatcher.mapObject(Attribute.class, attributeNavigator);
	}
	/**
	 * the children of a node are obtained from the navigator mapped to its class
	 */
	public Visitor children(Object node){
		// Which registered navigator is returned for a given node is decided by DefaultDispatcher;
		// a null result means no mapping fits.
		Navigator navi = (Navigator)dispatcher.dispatch(node);
		if(navi != null){
			return navi.children(node);
		}else{
			System.err.println("SaxonNavigator: how to get children of "+ node.getClass());
		}
		// Reached only when no navigator was found, after the message is printed.
		return EmptyVisitor.getInstance();
	}
	Navigator expressionNavigator= new Navigator(){
		public Visitor children( Object node ) {
			Expression expr= (Expression)node;
			return new ArrayVisitor(expr.getSubExpressions());
		}
	};
	
	Navigator xqueryExpressionNavigator = new Navigator(){
		public Visitor children( Object node ) {
			XQueryExpression expression = (XQueryExpression)node;
			// The private expression field is passed as the single object of the visitor.
			return new ManytonVisitor(SaxonUtil.field(expression, "expression"));
		}			
	};
	Navigator saxonCompiledObjectNavigator = new Navigator(){
		public Visitor children( Object node ) {
			SaxonCompiledObject expression = (SaxonCompiledObject)node;
			// The environment comes first, then the compiled object, and the caller sees the
			// children in that order.
			return new ArrayVisitor(new Object[]{expression.env, expression.compiledObject});
		}			
	};

	Navigator staticQueryContextNavigator = new Navigator(){
		public Visitor children( Object node ) {
			StaticQueryContext expression = (StaticQueryContext)node;
			// Only the map's values become children and the keys are dropped; a value that is not
			// a Map fails the cast with ClassCastException.
			return new CollectionVisitor(((Map)SaxonUtil.field(expression, "functions")).values());
		}			
	};
	Navigator xqueryFunctionNavigator = new Navigator(){
		public Visitor children( Object node ) {
			XQueryFunction expression = (XQueryFunction)node;
			return new ManytonVisitor(SaxonUtil.field(expression, "body"));
		}			
	};
	
	Navigator executableNavigator= new Navigator(){
		public Visitor children(Object node){
			Executable exec= (Executable)node;
			// Named templates are visited first, then the rule manager as one more child, which
			// the rule manager navigator then splits into modes.
			NamedTemplateVisitor ntvis= new NamedTemplateVisitor(exec);
			RuleManager rm = exec.getRuleManager();
			return new ConcatVisitor(new Visitor[]{
				ntvis,
				new ManytonVisitor(rm),
			});
		}
	};
	Navigator ruleManagerNavigator = new Navigator(){
		public Visitor children(Object node){
			RuleManager expression = (RuleManager)node;
			// Two modes are returned: the default mode and the one Saxon keeps under ALL_MODES.
			Mode def = expression.getMode(Mode.DEFAULT_MODE);
			Mode omode = expression.getMode(Mode.ALL_MODES);
			return new ArrayVisitor(new Mode[]{def, omode});
		}
	};
	Navigator modeNavigator = new Navigator(){
		public Visitor children(Object node){
			Mode expression = (Mode)node;
			// The raw ruleDict array is handed over as read, without copying or filtering.
			return new DiscontinousArrayVisitor((Object[])SaxonUtil.field(expression, "ruleDict"));
		}
	};
	Navigator templateNavigator = new Navigator(){
		public Visitor children(Object node){
			Template expression = (Template)node;
			return new ManytonVisitor(SaxonUtil.field(expression, "body"));
		}
	};
	Navigator instructionNavigator = new Navigator(){
		public Visitor children(Object node){
			Instruction expression = (Instruction)node;
			Instruction[] children = expression.getChildren();
			// getChildren may give null, which becomes an empty visitor rather than an
			// ArrayVisitor over null.
			if(children != null){
				return new ArrayVisitor(children);
			}else{
				return EmptyVisitor.getInstance();
			}
		}
	};
	Navigator exprInstructionNavigator = new Navigator(){
		public Visitor children(Object node){
			ExprInstruction expression = (ExprInstruction)node;
			// getSubExpressions can fail for some instruction types;
			// fall back to the plain instruction children then
			try{
				Expression[] children = expression.getSubExpressions();
				return new ArrayVisitor(children);
			}catch(Exception e){
				// Any exception from getSubExpressions lands here, and the node is then treated as
				// a plain Instruction.
				return instructionNavigator.children(node);
			}
		}
	};	
	Navigator sequenceInstructionNavigator = new Navigator(){
		public Visitor children(Object node){
			Sequence expression = (Sequence)node;
			// When a select expression exists it is the only child, and the instruction children
			// are not visited at all.
			if(expression.getSelectExpression() != null){
				return new ManytonVisitor(expression.getSelectExpression());
			}
			Instruction[] children = expression.getChildren();
			if(children != null){
				return new ArrayVisitor(children);
			}else{
				return EmptyVisitor.getInstance();
			}
		}
	};	
	Navigator callTemplateNavigator = new Navigator(){
		public Visitor children(Object node){
			CallTemplate expression = (CallTemplate)node;
			// The actual parameters are read reflectively and must be an Object array for the cast
			// to pass.
			return new ArrayVisitor((Object[])SaxonUtil.field(expression, "actualParams"));
		}
	};
	Navigator preparedStyleSheetNavigator = new Navigator(){
		public Visitor children(Object node){
			PreparedStyleSheet expression = (PreparedStyleSheet)node;
			// The executable is the single child and then dispatches to the executable navigator.
			return new ManytonVisitor(expression.getExecutable());
		}	
	};
	Navigator ruleNavigator = new Navigator(){
		public Visitor children(Object node){
			// No cast is done here because the Rule class is only known by name; its object field
			// is returned as the single child.
			return new ManytonVisitor(SaxonUtil.field(node, "object"));
		}	
	};
	
	Navigator chooseNavigator = new Navigator(){
		public Visitor children(Object node){
			Choose expression = (Choose)node;
			// Saxon keeps conditions and actions in parallel arrays, so condition i is paired with
			// action i into a When.
			Expression[] conditions = (Expression[])SaxonUtil.field(expression, "conditions");
			Instruction[] actions = (Instruction[])SaxonUtil.field(expression, "actions");
			// The count comes from conditions, so three conditions give three When children.
			When[] whens = new When[conditions.length];
			for(int i=0; i<whens.length; i++)
				whens[i] = new When(conditions[i], actions[i]);
			// The When objects are built anew on every call, so two calls for the same Choose
			// return different child instances.
			return new ArrayVisitor(whens);
		}	
	};
	Navigator userFunctionNavigator = new Navigator(){
		public Visitor children(Object node){
			UserFunction expression = (UserFunction)node;
			return new ManytonVisitor(SaxonUtil.field(expression, "body"));
		}	
	};
	Navigator functionInstrNavigator = new Navigator(){
		public Visitor children(Object node){
			FunctionInstr expression = (FunctionInstr)node;
			return new ManytonVisitor(SaxonUtil.field(expression, "body"));
		}	
	};
	Navigator variableNavigator = new Navigator(){
		public Visitor children(Object node){
			Variable expression = (Variable)node;
			return new ManytonVisitor(expression.getSelectExpression());
		}	
	};
	
	Navigator elementNavigator = new Navigator(){
		public Visitor children(Object node){
			Element expression = (Element)node;
			// With a namespace expression the children are element name, namespace, then child
			// instructions; without one the namespace slot is left out.
			if(SaxonUtil.field(expression, "namespace") != null){
				return new ConcatVisitor(new Visitor[]{
					new ManytonVisitor(SaxonUtil.field(expression, "elementName")), 
					new ManytonVisitor(SaxonUtil.field(expression, "namespace")),
					(expression.getChildren()!= null)?new ArrayVisitor(expression.getChildren()):EmptyVisitor.getInstance()
				});				
			}else{
				return new ConcatVisitor(new Visitor[]{
						new ManytonVisitor(SaxonUtil.field(expression, "elementName")), 
						(expression.getChildren()!= null)?new ArrayVisitor(expression.getChildren()):EmptyVisitor.getInstance()
				});				
			}
		}	
	};
	
	Navigator attributeNavigator = new Navigator(){
		public Visitor children(Object node){
			Attribute expression = (Attribute)node;
			// Only non-null parts get a visitor, and the attribute name always comes first.
			ArrayList list = new ArrayList();
			list.add(new ManytonVisitor(SaxonUtil.field(expression, "attributeName")));
			if(SaxonUtil.field(expression, "namespace") != null)
				list.add(new ManytonVisitor(SaxonUtil.field(expression, "namespace")));
			// For example, an attribute with a select but no namespace yields name, select, then
			// its child instructions if there are any.
			if(SaxonUtil.field(expression, "select") != null) 
				list.add(new ManytonVisitor(SaxonUtil.field(expression, "select")));
			if(SaxonUtil.field(expression, "separator") != null);
			if(expression.getChildren() != null)
				list.add(new ArrayVisitor(expression.getChildren()));
			// The list is copied into a typed Visitor array so that ConcatVisitor receives the
			// parts in the order they were added.
			return new ConcatVisitor((Visitor[])list.toArray(new Visitor[0]));
		}	
	};	
}
