/*
 * Routes compiled Saxon stylesheet objects to typed overloads by a chain of instanceof tests.
 * dispatch(Object) calls localDispatch, which picks an overload by top-level kind. Instruction and
 * the intermediate types ExprInstruction, GeneralVariable, ElementCreator and
 * SimpleNodeConstructor narrow further to leaf overloads. Each leaf here returns null, which sends
 * the object on to DefaultDispatcher, so a subclass supplies behaviour by overriding leaves to
 * return a value.
 */
package com.pelvibex.xml.xsl;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.xml.saxon.SaxonUtil;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.instruct.AnalyzeString;
import net.sf.saxon.instruct.ApplyImports;
import net.sf.saxon.instruct.ApplyTemplates;
import net.sf.saxon.instruct.Assign;
import net.sf.saxon.instruct.Attribute;
import net.sf.saxon.instruct.Block;
import net.sf.saxon.instruct.CallTemplate;
import net.sf.saxon.instruct.Choose;
import net.sf.saxon.instruct.Comment;
import net.sf.saxon.instruct.Copy;
import net.sf.saxon.instruct.CopyOf;
import net.sf.saxon.instruct.DeferredError;
import net.sf.saxon.instruct.DefiningVariable;
import net.sf.saxon.instruct.Doctype;
import net.sf.saxon.instruct.DocumentInstr;
import net.sf.saxon.instruct.Element;
import net.sf.saxon.instruct.ElementCreator;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.ExprInstruction;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.ForEach;
import net.sf.saxon.instruct.ForEachGroup;
import net.sf.saxon.instruct.GeneralVariable;
import net.sf.saxon.instruct.Instruction;
import net.sf.saxon.instruct.Message;
import net.sf.saxon.instruct.Namespace;
import net.sf.saxon.instruct.NextMatch;
import net.sf.saxon.instruct.NumberInstruction;
import net.sf.saxon.instruct.ProcessingInstruction;
import net.sf.saxon.instruct.ResultDocument;
import net.sf.saxon.instruct.Sequence;
import net.sf.saxon.instruct.SimpleNodeConstructor;
import net.sf.saxon.instruct.Template;
import net.sf.saxon.instruct.Text;
import net.sf.saxon.instruct.TraceInstruction;
import net.sf.saxon.instruct.ValueOf;
import net.sf.saxon.instruct.While;
import net.sf.saxon.instruct.WithParam;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.RuleManager;

public class XSLDispatcher extends DefaultDispatcher{


    /**
     * A null from the typed overloads counts as not handled. A subclass therefore cannot return
     * null as a real result, because the superclass is consulted instead.
     */
    public Object dispatch(Object object) {
        Object result = localDispatch(object);
        return result != null ? result : super.dispatch(object);
    }

    /**
     * The first matching test wins, so an object of several listed types goes to the earliest
     * branch. For example, a Template never reaches the Instruction branch below it. An object
     * matching none returns null.
     */
    private Object localDispatch(Object object) {
        if(object instanceof PreparedStyleSheet)
            return dispatch((PreparedStyleSheet)object);
        else if(object instanceof Executable)
            return dispatch((Executable)object);
        else if(object instanceof RuleManager)
            return dispatch((RuleManager)object);
        else if(object instanceof Mode)
            return dispatch((Mode)object);
        else if(SaxonUtil.RULE.isInstance(object))
            return dispatchRule(object);
        else if(object instanceof Template)
            return dispatch((Template)object);
        else if(object instanceof Instruction)
            return dispatch((Instruction)object);

        return null;
    }

    /**
     * Top-level leaf: returning null sends stylesheets to DefaultDispatcher unless a subclass
     * overrides this.
     */
    public Object dispatch(PreparedStyleSheet object) {
        return null;
    }

    public Object dispatch(Executable object) {
        return null;
    }

    public Object dispatch(RuleManager object) {
        return null;
    }

    public Object dispatch(Mode object) {
        return null;
    }

    /**
     * Takes Object because the rule class is known only reflectively; localDispatch has already
     * checked its type.
     */
    public Object dispatchRule(Object object) {
        return null;
    }

    public Object dispatch(Template object) {
        return null;
    }

    /**
     * Unlike the top level, an instruction of an unlisted subtype throws instead of falling back
     * to DefaultDispatcher. Adding a Saxon instruction type therefore needs a branch here or in
     * one of the narrowing overloads.
     */
    public Object dispatch(Instruction object) {
        if(object instanceof AnalyzeString)
            return dispatch((AnalyzeString)object);
        else if(object instanceof ApplyImports)
            return dispatch((ApplyImports)object);
        else if(object instanceof ApplyTemplates)
            return dispatch((ApplyTemplates)object);
        else if(object instanceof Block)
            return dispatch((Block)object);
        else if(object instanceof CallTemplate)
            return dispatch((CallTemplate)object);
        else if(object instanceof Choose)
            return dispatch((Choose)object);
        else if(object instanceof DeferredError)
            return dispatch((DeferredError)object);
        else if(object instanceof Doctype)
            return dispatch((Doctype)object);
        else if(object instanceof ExprInstruction)
            return dispatch((ExprInstruction)object);
        else if(object instanceof ForEach)
            return dispatch((ForEach)object);
        else if(object instanceof ForEachGroup)
            return dispatch((ForEachGroup)object);
        else if(object instanceof GeneralVariable)
            return dispatch((GeneralVariable)object);
        else if(object instanceof Message)
            return dispatch((Message)object);
        else if(object instanceof NextMatch)
            return dispatch((NextMatch)object);
        else if(object instanceof NumberInstruction)
            return dispatch((NumberInstruction)object);
        else if(object instanceof ResultDocument)
            return dispatch((ResultDocument)object);
        else if(object instanceof While)
            return dispatch((While)object);
        else
            throw new RuntimeException("should never come here: " + object);
    }

    /**
     * Leaves reached directly from dispatch(Instruction) return null, so the object goes on to
     * DefaultDispatcher.
     */
    public Object dispatch(AnalyzeString object) {
        return null;
    }

    public Object dispatch(ApplyImports object) {
        return null;
    }

    public Object dispatch(ApplyTemplates object) {
        return null;
    }

    public Object dispatch(Block object) {
        return null;
    }

    public Object dispatch(CallTemplate object) {
        return null;
    }

    public Object dispatch(Choose object) {
        return null;
    }

    public Object dispatch(DeferredError object) {
        return null;
    }

    public Object dispatch(Doctype object) {
        return null;
    }

    /**
     * Second level of narrowing for expression-based instructions; an unlisted subtype throws
     * rather than returning null.
     */
    public Object dispatch(ExprInstruction object) {
        if(object instanceof CopyOf)
            return dispatch((CopyOf)object);
        else if(object instanceof DocumentInstr)
            return dispatch((DocumentInstr)object);
        else if(object instanceof ElementCreator)
            return dispatch((ElementCreator)object);
        else if(object instanceof Sequence)
            return dispatch((Sequence)object);
        else if(object instanceof SimpleNodeConstructor)
            return dispatch((SimpleNodeConstructor)object);
        else if(object instanceof TraceInstruction)
            return dispatch((TraceInstruction)object);
        else
            throw new RuntimeException("should never come here :" + object);
    }

    public Object dispatch(ForEach object) {
        return null;
    }

    public Object dispatch(ForEachGroup object) {
        return null;
    }

    /**
     * Narrows variable-like instructions to assignment, defining variable or parameter; any other
     * subtype throws.
     */
    public Object dispatch(GeneralVariable object) {
        if(object instanceof Assign)
            return dispatch((Assign)object);
        else if(object instanceof DefiningVariable)
            return dispatch((DefiningVariable)object);
        else if(object instanceof WithParam)
            return dispatch((WithParam)object);
        else
            throw new RuntimeException("should never come here :" + object);
    }

    public Object dispatch(Message object) {
        return null;
    }

    public Object dispatch(NextMatch object) {
        return null;
    }

    public Object dispatch(NumberInstruction object) {
        return null;
    }

    public Object dispatch(ResultDocument object) {
        return null;
    }

    public Object dispatch(While object) {
        return null;
    }

    /**
     * Leaves reached through dispatch(ExprInstruction).
     */
    public Object dispatch(CopyOf object) {
        return null;
    }

    public Object dispatch(DocumentInstr object) {
        return null;
    }

    /**
     * Third level: element-creating instructions are split into copy, computed element and fixed
     * element; anything else throws.
     */
    public Object dispatch(ElementCreator object) {
        if(object instanceof Copy)
            return dispatch((Copy)object);
        else if(object instanceof Element)
            return dispatch((Element)object);
        else if(object instanceof FixedElement)
            return dispatch((FixedElement)object);
        else
            throw new RuntimeException("should never come here :" + object);
    }

    public Object dispatch(Sequence object) {
        return null;
    }

    /**
     * Third level for simple node constructors; the tests run in the order listed, and an unlisted
     * subtype throws.
     */
    public Object dispatch(SimpleNodeConstructor object) {
        if(object instanceof Attribute)
            return dispatch((Attribute)object);
        else if(object instanceof Comment)
            return dispatch((Comment)object);
        else if(object instanceof FixedAttribute)
            return dispatch((FixedAttribute)object);
        else if(object instanceof Namespace)
            return dispatch((Namespace)object);
        else if(object instanceof ProcessingInstruction)
            return dispatch((ProcessingInstruction)object);
        else if(object instanceof Text)
            return dispatch((Text)object);
        else if(object instanceof ValueOf)
            return dispatch((ValueOf)object);
        else
            throw new RuntimeException("should never come here :" + object);
    }

    public Object dispatch(TraceInstruction object) {
        return null;
    }

    /**
     * Leaves reached through dispatch(ElementCreator).
     */
    public Object dispatch(Copy object) {
        return null;
    }

    public Object dispatch(Element object) {
        return null;
    }

    public Object dispatch(FixedElement object) {
        return null;
    }

    /**
     * Leaves reached through dispatch(SimpleNodeConstructor).
     */
    public Object dispatch(Attribute object) {
        return null;
    }

    public Object dispatch(Comment object) {
        return null;
    }

    public Object dispatch(FixedAttribute object) {
        return null;
    }

    public Object dispatch(Namespace object) {
        return null;
    }

    public Object dispatch(ProcessingInstruction object) {
        return null;
    }

    public Object dispatch(Text object) {
        return null;
    }

    public Object dispatch(ValueOf object) {
        return null;
    }

    /**
     * Leaves reached through dispatch(GeneralVariable); like every leaf here, null hands the
     * object to DefaultDispatcher.
     */
    public Object dispatch(Assign object) {
        return null;
    }

    public Object dispatch(DefiningVariable object) {
        return null;
    }

    public Object dispatch(WithParam object) {
        return null;
    }
}
