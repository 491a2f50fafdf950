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
import net.sf.saxon.instruct.SequenceInstruction;
import net.sf.saxon.instruct.Template;
import net.sf.saxon.instruct.Text;
import net.sf.saxon.instruct.UserFunction;
import net.sf.saxon.instruct.UserFunctionParameter;
import net.sf.saxon.instruct.ValueOf;
import net.sf.saxon.instruct.Variable;
import net.sf.saxon.instruct.When;
import net.sf.saxon.instruct.WithParam;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.sort.SortExpression;
import net.sf.saxon.trans.Mode;

import java.util.ArrayList;

public class XSLStringConvertor implements StringConvertor
{
    DefaultDispatcher dispatcher = new DefaultDispatcher();

    /**
     * Creates a new instance of XSLStringConvertor
     */
    public XSLStringConvertor()
    {
	dispatcher.setDefaultTask(objectConvertor);

	dispatcher.mapObject(PreparedStyleSheet.class, preparedStyleSheetConvertor);
	dispatcher.mapObject(UserFunction.class, userFunctionTaskConvertor);

	dispatcher.mapObject(Mode.class, modeConvertor);
	dispatcher.mapObject(Mode.Rule.class, ruleConvertor);
	dispatcher.mapObject(Template.class, templateConvertor);

	dispatcher.mapObject(Instruction.class, instructionConvertor);
	dispatcher.mapObject(FixedElement.class, fixedElementConvertor);
	dispatcher.mapObject(FixedAttribute.class, fixedAttributeConvertor);
	dispatcher.mapObject(Text.class, textConvertor);
	dispatcher.mapObject(ValueOf.class, valueOfConvertor);
	dispatcher.mapObject(Variable.class, variableConvertor);
	dispatcher.mapObject(Param.class, paramConvertor);
	dispatcher.mapObject(WithParam.class, withParamConvertor);
	dispatcher.mapObject(CallTemplate.class, callTemplateConvertor);
	dispatcher.mapObject(SequenceInstruction.class, sequenceInstructionConvertor);
	dispatcher.mapObject(Choose.class, chooseConvertor);
	dispatcher.mapObject(When.class, whenConvertor);
	dispatcher.mapObject(ForEach.class, forEachConvertor);

	dispatcher.mapObject(Element.class, elementConvertor);
	dispatcher.mapObject(Attribute.class, attributeConvertor);
    }

    public String toString(Object o)
    {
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
	    NamePool pool = element.getExecutable().getConfiguration().getNamePool();
	    return '<' + pool.getDisplayName(element.getNameCode()) + '>';
	}
    };

    StringConvertor fixedAttributeConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    FixedAttribute attribute = (FixedAttribute)o;
	    NamePool pool = attribute.getExecutable().getConfiguration().getNamePool();
	    return '@' + pool.getDisplayName(attribute.getNameCode());
	}
    };

    StringConvertor textConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Text text = (Text)o;
	    return XPathCompleteStringConvertor.getInstance().toString(text.getSelect());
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
	    String s1 = SaxonUtil.toXPath(valueOf.getSelect());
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
	    boolean first = true;
	    for (UserFunctionParameter param : (ArrayList<UserFunctionParameter>) function.params) {
		if(first) first = false;
		else buffer.append(", ");
		buffer.append(param.getRequiredType());
		buffer.append(' ');
		buffer.append(param.getVariableName());
	    }

	    buffer.append(") as ");
	    buffer.append(function.resultType.toString());

	    return buffer.toString();
	}
    };

    StringConvertor callTemplateConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    CallTemplate instruction = (CallTemplate)o;
	    String name = SaxonUtil.getTemplateName(instruction.getTemplate());
	    return "Call-Template: " + name;
	}
    };

    StringConvertor withParamConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    WithParam param = (WithParam)o;

	    Expression expression = param.getSelectExpression();
	    NamePool pool = param.getExecutable().getConfiguration().getNamePool();
	    String name = pool.getDisplayName(param.getVariableFingerprint());

	    return (expression == null)? "With-Param: $" + name : "With-Param: $" + name + " = " + SaxonUtil.toXPath(expression);
	}
    };

    StringConvertor ruleConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Mode.Rule rule = (Mode.Rule)o;
	    return "Rule: " + rule.pattern.toString();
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
	    return "When: " + SaxonUtil.toXPath(when.test);
	}
    };

    StringConvertor sequenceInstructionConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    SequenceInstruction instruction = (SequenceInstruction)o;
	    return (instruction.getSelectExpression() != null)? "Sequence: " + SaxonUtil.toXPath(instruction.getSelectExpression()) : "Sequence";
	}
    };

    StringConvertor forEachConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    ForEach forEach = (ForEach)o;
	    if(forEach.getSelect() instanceof SortExpression)
            {
		SortExpression sort = (SortExpression)forEach.getSelect();
		return "For-Each: " + SaxonUtil.toXPath(sort.getSelect());
	    }
            else
	    {
		return "For-Each: " + SaxonUtil.toXPath(forEach.getSelect());
	    }
	}
    };

    StringConvertor elementConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Element element = (Element)o;
	    return "<{" + SaxonUtil.toXPath(element.getElementName()) + "}>";
	}
    };

    StringConvertor attributeConvertor = new StringConvertor()
    {
	public String toString(Object o)
	{
	    Attribute attribute = (Attribute)o;
	    return "@{" + SaxonUtil.toXPath(attribute.getAttributeName()) + '}';
	}
    };
}
