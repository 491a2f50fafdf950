/*
 * Renders compiled Saxon XSLT objects as short one-line labels, including the stylesheet, modes,
 * rules, templates, functions and instructions. The constructor registers one anonymous
 * StringConvertor per Saxon type with a DefaultDispatcher. toString asks the dispatcher for the
 * convertor that fits the object and applies it to that same object. Several convertors read
 * non-public Saxon state through SaxonUtil.field by field name, and print nested expressions as
 * XPath through SaxonUtil.toXPath. Name codes are looked up in the default NamePool, which
 * XSLUtil.readXSL replaces before each compile, so names resolve against the pool of the most
 * recently compiled stylesheet.
 */
package com.pelvibex.xml.xsl;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.xpath.XPathCompleteStringConvertor;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.instruct.Attribute;
import net.sf.saxon.instruct.CallTemplate;
import net.sf.saxon.instruct.Choose;
import net.sf.saxon.instruct.Element;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.ForEach;
import net.sf.saxon.instruct.Instruction;
import net.sf.saxon.instruct.Param;
import net.sf.saxon.instruct.Sequence;
import net.sf.saxon.instruct.Template;
import net.sf.saxon.instruct.Text;
import net.sf.saxon.instruct.UserFunction;
import net.sf.saxon.instruct.ValueOf;
import net.sf.saxon.instruct.Variable;
import net.sf.saxon.instruct.When;
import net.sf.saxon.instruct.WithParam;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.sort.SortExpression;
import net.sf.saxon.trans.Mode;

public class XSLStringConvertor implements StringConvertor
{
    /**
     * Maps Saxon types to the convertor fields below; the constructor fills it, and toString is
     * its only reader.
     */
    DefaultDispatcher dispatcher = new DefaultDispatcher();

    /**
     * Creates a new instance of XSLStringConvertor
     */
    public XSLStringConvertor()
    {
	// Objects whose type has no mapping fall back to their own toString.
	dispatcher.setDefaultTask(objectConvertor);

	dispatcher.mapObject(PreparedStyleSheet.class, preparedStyleSheetConvertor);
	dispatcher.mapObject(UserFunction.class, userFunctionTaskConvertor);

	dispatcher.mapObject(Mode.class, modeConvertor);
	dispatcher.mapObject(SaxonUtil.RULE, ruleConvertor);
	dispatcher.mapObject(Template.class, templateConvertor);

	// Instruction gets a label made only of its Saxon instruction name; the types mapped after it
	// have their own convertors with richer labels.
	dispatcher.mapObject(Instruction.class, instructionConvertor);
	dispatcher.mapObject(FixedElement.class, fixedElementConvertor);
	dispatcher.mapObject(FixedAttribute.class, fixedAttributeConvertor);
	dispatcher.mapObject(Text.class, textConvertor);
	dispatcher.mapObject(ValueOf.class, valueOfConvertor);
	dispatcher.mapObject(Variable.class, variableConvertor);
	dispatcher.mapObject(Param.class, paramConvertor);
	dispatcher.mapObject(WithParam.class, withParamConvertor);
	dispatcher.mapObject(CallTemplate.class, callTemplateConvertor);
	dispatcher.mapObject(Sequence.class, sequenceInstructionConvertor);
	dispatcher.mapObject(Choose.class, chooseConvertor);
	dispatcher.mapObject(When.class, whenConvertor);
	dispatcher.mapObject(ForEach.class, forEachConvertor);

	dispatcher.mapObject(Element.class, elementConvertor);
	dispatcher.mapObject(Attribute.class, attributeConvertor);
    }

    public String toString(Object o)
    {
	// The dispatcher hands back the convertor as an Object, so it is cast before being applied to
	// the same o it was chosen for.
	return ((StringConvertor) dispatcher.dispatch(o)).toString(o);
    }

    StringConvertor objectConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    return o.toString();
	}
    };

    StringConvertor preparedStyleSheetConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    return "StyleSheet";
	}
    };

    StringConvertor modeConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Mode mode = (Mode)o;
	    return "Mode: " + mode.getModeName();
	}
    };

    StringConvertor instructionConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Instruction instruction = (Instruction)o;
	    return instruction.getInstructionName();
	}
    };

    StringConvertor fixedElementConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    FixedElement element = (FixedElement)o;
	    NamePool pool = NamePool.getDefaultNamePool();
	    // The private nameCode field is resolved to a qualified name through the default NamePool;
	    // a literal result element named html gives "<html>".
	    return '<' + pool.getDisplayName(((Integer)SaxonUtil.field(element, "nameCode")).intValue()) + '>';
	}
    };

    StringConvertor fixedAttributeConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    FixedAttribute attribute = (FixedAttribute)o;
	    NamePool pool = NamePool.getDefaultNamePool();
	    // Same lookup as for fixed elements, prefixed with '@'; an attribute named id gives "@id".
	    return '@' + pool.getDisplayName(((Integer)SaxonUtil.field(attribute, "nameCode")).intValue());
	}
    };

    StringConvertor textConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Text text = (Text)o;
	    // Text renders its select through XPathCompleteStringConvertor rather than
	    // SaxonUtil.toXPath, which the other convertors use.
	    return XPathCompleteStringConvertor.getInstance().toString(SaxonUtil.field(text, "select"));
	}
    };

    StringConvertor templateConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Template template = (Template)o;
	    return "Template: " + SaxonUtil.getTemplateName(template);
	}
    };

    StringConvertor valueOfConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    ValueOf valueOf = (ValueOf)o;
	    String s1 = SaxonUtil.toXPath((Expression)SaxonUtil.field(valueOf, "select"));
	    // A trailing "[1]" is removed, so a select rendered as "title[1]" is shown as "Value-Of:
	    // title"; any other ending is left untouched.
	    if(s1.endsWith("[1]"))
		s1 = s1.substring(0, s1.length() - "[1]".length());
	    return "Value-Of: " + s1;
	}
    };

    StringConvertor variableConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Variable variable = (Variable)o;
	    Expression expression = variable.getSelectExpression();
	    // With a select the label is "$name = expr", for example "$n = 1"; without one it is just
	    // "$name".
	    if(expression != null)
	    {
		return '$' + variable.getVariableName() + " = " + SaxonUtil.toXPath(expression);
	    }
	    else
	    {
		return '$' + variable.getVariableName();
	    }
	}
    };

    StringConvertor paramConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Param param = (Param)o;
	    Expression expression = param.getSelectExpression();
	    // Same two forms as for variables, but with a "Param: " prefix instead of '$'.
	    if(expression != null)
	    {
		return "Param: " + param.getVariableName() + " = " + SaxonUtil.toXPath(expression);
	    }
	    else
	    {
		return "Param: " + param.getVariableName();
	    }
	}
    };

    StringConvertor userFunctionTaskConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    UserFunction function = (UserFunction)o;
	    StringBuffer buffer = new StringBuffer("Function " + function.getFunctionName() + '(');
	    buffer.append(')');

	    return buffer.toString();
	}
    };

    StringConvertor callTemplateConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    CallTemplate instruction = (CallTemplate)o;
	    // The called Template comes from the instruction's private template field, and its name
	    // from SaxonUtil.getTemplateName.
	    String name = SaxonUtil.getTemplateName((Template)SaxonUtil.field(instruction, "template"));
	    return "Call-Template: " + name;
	}
    };

    StringConvertor withParamConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    WithParam param = (WithParam)o;

	    Expression expression = param.getSelectExpression();
	    NamePool pool = NamePool.getDefaultNamePool();
	    // WithParam holds only a name fingerprint, which the default NamePool turns into a display
	    // name, giving for example "With-Param: $count = 1".
	    String name = pool.getDisplayName(param.getVariableFingerprint());

	    return (expression == null)? "With-Param: $" + name : "With-Param: $" + name + " = " + SaxonUtil.toXPath(expression);
	}
    };

    StringConvertor ruleConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    // Rules are reached by their pattern field read by name, printed with the pattern's own
	    // toString.
	    return "Rule: " + SaxonUtil.field(o, "pattern").toString();
	}
    };

    StringConvertor chooseConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    return "Choose";
	}
    };

    StringConvertor whenConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    When when = (When)o;
	    // test is a public field of When, read directly instead of through SaxonUtil.field.
	    return "When: " + SaxonUtil.toXPath(when.test);
	}
    };

    StringConvertor sequenceInstructionConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Sequence instruction = (Sequence)o;
	    return (instruction.getSelectExpression() != null)? "Sequence: " + SaxonUtil.toXPath(instruction.getSelectExpression()) : "Sequence";
	}
    };

    StringConvertor forEachConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    ForEach forEach = (ForEach)o;
	    Expression select = (Expression)SaxonUtil.field(forEach, "select");
	    // When the select is a SortExpression, its own inner select field is shown instead, so
	    // sort keys never appear in the label.
	    if(select instanceof SortExpression)
            {
		SortExpression sort = (SortExpression)select;
		return "For-Each: " + SaxonUtil.toXPath((Expression)SaxonUtil.field(sort, "select"));
	    }
            else
	    {
		return "For-Each: " + SaxonUtil.toXPath(select);
	    }
	}
    };

    StringConvertor elementConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Element element = (Element)o;
	    // Element and Attribute names are computed expressions, printed inside braces; a name
	    // computed by concat('a','b') gives "<{concat('a','b')}>".
	    return "<{" + SaxonUtil.toXPath((Expression)SaxonUtil.field(element, "elementName")) + "}>";
	}
    };

    StringConvertor attributeConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Attribute attribute = (Attribute)o;
	    return "@{" + SaxonUtil.toXPath((Expression)SaxonUtil.field(attribute, "attributeName")) + '}';
	}
    };
}
