/*
 * Turns compiled Saxon XPath and XQuery trees into query-like source text, one node at a time. A
 * dispatcher keyed by node class picks a StringConvertor for each node. Each convertor writes only
 * its own syntax and puts one PLACE_HOLDER wherever a child's text belongs. Many convertors count
 * or walk the children that SaxonNavigator yields for the node. Several read private Saxon fields
 * through SaxonUtil.field. A shared singleton, the protected skipDummyExpressions flag and the
 * per-thread indentFunction flag shape the output.
 */
package com.pelvibex.xml.saxon;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.tree.visitor.LookAheadVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.tree.visitor.VisitorUtil;
import com.pelvibex.util.compare.ClassComparator;
import com.pelvibex.xml.xpath.XPathUtil;
import com.pelvibex.xml.xpath.XStandaloneContext;

import net.sf.saxon.expr.Assignation;
import net.sf.saxon.expr.AtomicSequenceConverter;
import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.CardinalityChecker;
import net.sf.saxon.expr.CastExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.FirstItemExpression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.FunctionCall;
import net.sf.saxon.expr.IfExpression;
import net.sf.saxon.expr.ItemChecker;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.ParentNodeExpression;
import net.sf.saxon.expr.PathExpression;
import net.sf.saxon.expr.PositionRange;
import net.sf.saxon.expr.RangeVariableDeclaration;
import net.sf.saxon.expr.RoleLocator;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.TailExpression;
import net.sf.saxon.expr.Tokenizer;
import net.sf.saxon.expr.UntypedAtomicConverter;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.functions.StandardFunction;
import net.sf.saxon.instruct.Attribute;
import net.sf.saxon.instruct.Comment;
import net.sf.saxon.instruct.DocumentInstr;
import net.sf.saxon.instruct.Element;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.ProcessingInstruction;
import net.sf.saxon.instruct.Sequence;
import net.sf.saxon.instruct.Text;
import net.sf.saxon.instruct.UserFunction;
import net.sf.saxon.instruct.ValueOf;
import net.sf.saxon.instruct.Variable;
import net.sf.saxon.om.Axis;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.query.XQueryFunction;
import net.sf.saxon.sort.Reverser;
import net.sf.saxon.sort.TupleExpression;
import net.sf.saxon.sort.TupleSorter;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;
import net.sf.saxon.xpath.XPathException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Stateless apart from the dispatcher, the dummy-skip flag and the thread-local indent flag, so
 * one shared instance serves every caller.
 */
public class SaxonStringConvertor implements StringConvertor {

    // marks the position where a child node's string is inserted
    public final static String PLACE_HOLDER = "\u2665";

    /**
     * Built when the class is loaded; the protected constructor lets subclasses build their own
     * instance with a different setup.
     */
    private final static SaxonStringConvertor SINGLETON = new SaxonStringConvertor();

    public static SaxonStringConvertor getInstance() {
        return SINGLETON;
    }

    /**
     * Maps node classes to convertors. Expression and many of its subclasses are both registered,
     * so the comparator's class ordering decides which entry answers for a given node.
     */
    protected DefaultDispatcher dispatcher =
            new DefaultDispatcher(new ClassComparator(true, false));

    /**
     * Java runs the field initializers below before this body, so every convertor field is already
     * non-null when it is registered here. Several unrelated classes share valueOfConvertor, which
     * emits one placeholder per child and so passes their children through unchanged.
     */
    protected SaxonStringConvertor() {

        dispatcher.mapObject(StandardFunction.Entry.class, functionPrototypeConvertor);
        dispatcher.mapObject(StaticQueryContext.class, staticQueryContextConvertor);
        dispatcher.mapObject(XQueryFunction.class, xqueryFunctionConvertor);

        dispatcher
                .mapObject(ValueOf.class, valueOfConvertor);
        dispatcher.mapObject(Atomizer.class, valueOfConvertor);
        dispatcher.mapObject(ItemChecker.class, valueOfConvertor);

        dispatcher.mapObject(SaxonCompiledObject.class, valueOfConvertor);
        dispatcher.mapObject(XQueryExpression.class, valueOfConvertor);

        dispatcher.mapObject( Executable.class, valueOfConvertor);

        dispatcher.mapObject(AtomicSequenceConverter.class, valueOfConvertor);
        dispatcher.mapObject(UntypedAtomicConverter.class, valueOfConvertor);

        dispatcher.mapObject(Text.class, valueOfConvertor);
        dispatcher.mapObject(Reverser.class, valueOfConvertor);

        dispatcher.mapObject(Expression.class, expressionConvertor);
        dispatcher.mapObject(DummyExpression.class, dummyExpressionConvertor);

        dispatcher.mapObject(FixedElement.class, fixedElementConvertor);
        dispatcher.mapObject(FixedAttribute.class, fixedAttributeConvertor);
        dispatcher.mapObject(Value.class, valueConvertor);
        dispatcher.mapObject(ParentNodeExpression.class, new FixedStringConvertor(".."));
        dispatcher.mapObject(AxisExpression.class, axisExpressionConvertor);
        dispatcher.mapObject(FunctionCall.class, functionCallConvertor);
        dispatcher.mapObject(SaxonUtil.BINARY_EXPRESSION, binaryExpressionConvertor);
        dispatcher.mapObject(LetExpression.class, letExpressionConvertor);
        dispatcher.mapObject(FilterExpression.class, filterExpressionConvertor);
        dispatcher.mapObject(FirstItemExpression.class, firstItemExpressionConvertor);
        dispatcher.mapObject(RootExpression.class, rootExpressionConvertor);
        dispatcher.mapObject(PathExpression.class, pathExpressionConvertor);
        dispatcher.mapObject(ContextItemExpression.class, contextItemExpressionConvertor);

        dispatcher.mapObject(ForExpression.class, forExpressionConvertor);
        dispatcher.mapObject(VariableReference.class, variableReferenceConvertor);
        dispatcher.mapObject(IfExpression.class, ifExpressionConvertor);
        dispatcher.mapObject(EmptySequence.class, emptySequenceConvertor);
        dispatcher.mapObject(Sequence.class, sequenceInstructionConvertor);
        dispatcher.mapObject(PositionRange.class, positionRangeConvertor);
        dispatcher.mapObject(SaxonUtil.QUANTIFIED_EXPRESSION, quantifiedExpressionConvertor);
        dispatcher.mapObject(TupleSorter.class, tupleSorterConvertor);
        dispatcher.mapObject(CastExpression.class, castExpressionConvertor);
        dispatcher.mapObject(TupleExpression.class, tupleExpressionConvertor);
        dispatcher.mapObject(CardinalityChecker.class, cardinalityCheckerConvertor);
        dispatcher.mapObject(Comment.class, commentConvertor);
        dispatcher.mapObject(TailExpression.class, tailExpressionConvertor);
        dispatcher.mapObject(Variable.class, variableConvertor);
        dispatcher.mapObject(ProcessingInstruction.class, processingInstructionConvertor);
        dispatcher.mapObject(DocumentInstr.class, documentInstrConvertor);
        dispatcher.mapObject(Element.class, elementConvertor);
        dispatcher.mapObject(Attribute.class, attributeConvertor);
        dispatcher.mapObject(SequenceType.class, sequenceTypeConvertor);
    }

    /**
     * Looks up the convertor for the value's class and delegates to it. When no mapping matches,
     * it logs the class to System.err and falls back to one placeholder per child. A null value
     * would throw here, because both branches use it.
     */
    public String toString(Object value) {
        StringConvertor stringConverter = (StringConvertor)
                dispatcher.dispatch(value);

        if (stringConverter != null)
            return stringConverter.toString(value);
        else {
            System.err.println("SaxonStringConvertor: how to create string for " + value.getClass());
            return valueOfConvertor.toString(value);
        }
    }

    /**
     * Renders the query prolog: namespace declarations, an optional default element namespace,
     * then one placeholder line for each child that the navigator yields, such as declared
     * functions and the body.
     */
    StringConvertor staticQueryContextConvertor = new StringConvertor() {

        // Prefixes that are still bound to these namespaces are treated as built in and produce no
        // declaration.
        HashMap defaults = new HashMap();

        {
            defaults.put("xml", "http://www.w3.org/XML/1998/namespace");
            defaults.put("xsl", "http://www.w3.org/1999/XSL/Transform");
            defaults.put("saxon", "http://saxon.sf.net/");
            defaults.put("xs", "http://www.w3.org/2001/XMLSchema");
            defaults.put("xdt", "http://www.w3.org/2003/11/xpath-datatypes");
            defaults.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            defaults.put("func", "http://exslt.org/functions");
            defaults.put("fn", "http://www.w3.org/2003/11/xpath-functions");
            defaults.put("local", "http://www.w3.org/2003/11/xquery-local-functions");
        }

        public String toString(Object value) {
            StaticQueryContext query = (StaticQueryContext)value;

            NamePool np = query.getNamePool();
            // The NamePool's internal arrays are read by reflection. Index i of uris pairs with
            // index i of prefixesForUri.
            String[] uris = (String[])SaxonUtil.field(np, "uris");
            String[] prefixes = (String[])SaxonUtil.field(np, "prefixesForUri");
            int count = ((Short)SaxonUtil.field(np, "prefixesUsed")).intValue();

            StringBuffer buffer = new StringBuffer();
            // Slot 0 is skipped, and the scan stops at the first null URI. This relies on the pool
            // filling its arrays from the front.
            for (int i = 1; i < uris.length && uris[i] != null; i++) {
                // One URI slot can hold several prefixes separated by whitespace. For example, "a
                // b" bound to one URI gives two declare namespace lines for it.
                StringTokenizer tok = new StringTokenizer(prefixes[i]);
                while (tok.hasMoreTokens()) {
                    String prefix = tok.nextToken();
                    String defaultUri = (String) defaults.get(prefix);

                    // only declare prefixes that are not bound to their well-known namespace
                    if (!uris[i].equals(defaultUri))
                        buffer.append("declare namespace " + prefix + "=\"" + uris[i] + "\";\n");
                }
            }

            // The default element namespace is stored as a URI code and resolved back to text
            // through the same pool. A null or empty result adds no declaration.
            String namespace = np.getURIFromURICode(query.getDefaultElementNamespace());

            if(namespace != null && namespace.length() > 0)
            	buffer.append("declare default element namespace \"" + namespace + "\";\n");

            Visitor it = new SaxonNavigator().children(value);

            // Only the count of children matters here, since each child is written later into its
            // own placeholder line.
            int fixed = VisitorUtil.size(it);
            for (int i = 0; i < fixed; ++i)
                buffer.append(PLACE_HOLDER+"\n");

            return buffer.toString();
        }
    };

    /**
     * Builds a declaration header from private fields. For a function f with parameters a and b,
     * the output is "declare function f($a as T1, $b as T2)", the result type on the next line,
     * then the body placeholder between braces and a closing "};".
     */
    StringConvertor xqueryFunctionConvertor = new StringConvertor() {
        public String toString(Object value) {
            XQueryFunction function = (XQueryFunction) value;

            String name = ((UserFunction)SaxonUtil.field(function, "compiledFunction")).getFunctionName();
            String type = function.getResultType().toString();

            StringBuffer buffer = new StringBuffer();
            buffer.append("declare function ").append(name).append("(");

            // The parameters come from the private arguments list, in declaration order. A comma
            // goes before every parameter except the first.
            List args = (List)SaxonUtil.field(function, "arguments");
            for (int i = 0; i < args.size(); i++) {
                RangeVariableDeclaration param = (RangeVariableDeclaration) args.get(i);

                String parameterName = param.getVariableName();
                String parameterType = param.getRequiredType().toString();
                if (i != 0)
                    buffer.append(", ");
                buffer.append("$").append(parameterName).append(" as ").append(parameterType);
            }

            buffer.append(")\n"+"    as ").append(type).append("\n"+"{\n")
                    .append(PLACE_HOLDER).append('\n').append("};\n");

            return buffer.toString();
        }
    };

    /**
     * Fallback for expressions that have no dedicated mapping.
     */
    StringConvertor expressionConvertor = new StringConvertor() {
        // fallback: captures the expression's own display output written to System.err
        public String toString(Object value) {
            Expression p = (Expression)value;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // System.err is swapped for an in-memory stream while display runs, so Saxon's own
            // diagnostic dump becomes the returned text behind a "????++: " marker.
            PrintStream sysErr = System.err;
            try {
                System.setErr(new PrintStream(out));
                p.display(0, NamePool.getDefaultNamePool());
                System.out.println("SaxonStringConvertor: how to create string for " + value.getClass());
                return "????++: " + out.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return e.getClass().getName();
            } finally {
                // Restoring the saved stream in finally stops the redirect from outliving this
                // call, even when display throws.
                System.setErr(sysErr);
            }
        }
    };
    /**
     * DummyExpression renders as nothing. functionCallConvertor can also drop these children from
     * argument lists entirely.
     */
    StringConvertor dummyExpressionConvertor = new StringConvertor() {
        public String toString(Object value) {
            return "";
        }
    };


    /**
     * Renders a literal element constructor. Attribute children become placeholders inside the
     * start tag, and every other child gets its own enclosed block. For element a with one
     * FixedAttribute and two other children, the output is "<a ♥>", a newline, " {\n♥\n }\n {\n♥\n
     * }", a newline, then "</a>".
     */
    StringConvertor fixedElementConvertor = new StringConvertor() {
        public String toString(Object value) {
            FixedElement p = (FixedElement)value;

            NamePool np = NamePool.getDefaultNamePool();

            Visitor it = new SaxonNavigator().children(value);

            String fixedAttributes = "";
            String fixedChildren = "";
            Object previous = null;
            Object next;
            while ((next = it.next()) != null) {

                // FixedAttribute children only extend the start tag and never count as content, so
                // an element with only attributes ends up with empty fixedChildren.
                if (next instanceof FixedAttribute) {
                    fixedAttributes += ' ' + PLACE_HOLDER;
                    continue;
                }

                // The newline goes only between blocks, so the first block starts right after the
                // start tag's own newline.
                if (fixedChildren.length() != 0)
                    fixedChildren += '\n';
                fixedChildren += " "+"{\n"
                        + PLACE_HOLDER
                        +"\n }";
                previous = next;
            }

            // The name is taken from the private nameCode field and resolved in the default
            // NamePool, not in a pool tied to the query.
            String name = np.getDisplayName(((Integer)SaxonUtil.field(p, "nameCode")).intValue());

            if (fixedChildren.length() != 0)
                return "<" + name + fixedAttributes + ">\n" +
                        fixedChildren +
                        '\n' +
                        "</" + name + ">";
            // With no content children the element is written as an empty tag, for example "<a
            // ♥/>".
            return "<" + name + fixedAttributes + "/>";
        }
    };

    /**
     * Writes name="{♥}". The braces make the attribute's value child an enclosed expression.
     */
    StringConvertor fixedAttributeConvertor = new StringConvertor() {
        public String toString(Object value) {
            FixedAttribute p = (FixedAttribute)value;

            NamePool np = NamePool.getDefaultNamePool();

            String name = np.getDisplayName(((Integer)SaxonUtil.field(p, "nameCode")).intValue());

            return name + "=\"{" + PLACE_HOLDER + "}\"";
        }
    };

    /**
     * Renders a constant. It is evaluated to a string with a null context, so this assumes
     * constants need no dynamic context.
     */
    StringConvertor valueConvertor = new StringConvertor() {
        public String toString(Object value) {
            Value val = (Value) value;

            try {
                String valStr = val.evaluateAsString(null);
                // Only string values get quoted. Numbers, booleans and other atomic values are
                // written as their plain string form.
                if (!(val instanceof StringValue))
                    return valStr;

                // String literals use single quotes, built by XPathUtil.toStringLiteral.
                return XPathUtil.toStringLiteral(valStr, '\'');
            } catch (XPathException e) {
                throw new RuntimeException(e);
            }
        }
    };


    /**
     * Returns the same text whatever node it gets. ParentNodeExpression uses it to render "..".
     */
    class FixedStringConvertor implements StringConvertor {

        String string;

        public FixedStringConvertor(String s) {
            string = s;
        }

        public String toString(Object value) {
            return string;
        }
    }

    StringConvertor axisExpressionConvertor = new StringConvertor() {

        // A missing node test means any node, so it renders as node().
        protected String toString(NodeTest nodeTest) {
            if (nodeTest == null)
                return "node()";

            return nodeTest.toString();
        }

        public String toString(Object value) {
            AxisExpression p = (AxisExpression)value;

            String nodeStr = toString(p.getNodeTest());

            // Writes the abbreviated syntax where one exists and the full axis::test form
            // otherwise.
            switch (p.getAxis()) {
                // attribute() with no name becomes "@*". A named test such as foo becomes "@foo".
                case Axis.ATTRIBUTE:
                    if (nodeStr.equals("attribute()"))
                        return "@*";
                    return "@" + nodeStr;
                // The child axis is implied, so only the test is written. An unnamed element()
                // test becomes "*".
                case Axis.CHILD:
                    if (nodeStr.equals("element()"))
                        return "*";
                    return nodeStr;
                // parent::node() collapses to "..". A narrower test, such as parent::x, keeps the
                // long form.
                case Axis.PARENT:
                    String pstr = Axis.axisName[p.getAxis()] + "::" + toString(p.getNodeTest());
                    if (pstr.equals("parent::node()"))
                        pstr = "..";
                    return pstr;
                // self::node() collapses to ".". Other self tests keep the long form.
                case Axis.SELF:
                    String sstr = Axis.axisName[p.getAxis()] + "::" + toString(p.getNodeTest());
                    if (sstr.equals("self::node()"))
                        sstr = ".";
                    return sstr;
                // Every other axis, for example descendant, is written as its axis name followed
                // by "::" and the test.
                default:
                    return Axis.axisName[p.getAxis()] + "::" + toString(p.getNodeTest());
            }
        }
    };

    /**
     * When true, DummyExpression children are left out of function argument lists entirely. When
     * false, each one still gets a placeholder and renders as an empty string.
     */
    protected boolean skipDummyExpressions = true;

    /**
     * Per-thread flag, false by default. When a thread sets it to TRUE, function arguments go on
     * separate lines.
     */
    static public ThreadLocal indentFunction = new ThreadLocal() {
        protected Object initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Writes the function name followed by a comma-separated placeholder per argument. The
     * argument list comes from the navigator's children, not from any Saxon argument accessor.
     */
    StringConvertor functionCallConvertor = new StringConvertor() {

        public String toString(Object value) {
            FunctionCall p = (FunctionCall)value;

            Visitor it = new SaxonNavigator().children(value);

            String fixedChildren = "";
            Object previous = null;
            Object next;
            while ((next = it.next()) != null) {
                if (next instanceof DummyExpression && skipDummyExpressions)
                    continue;

                if (fixedChildren.length() != 0)
                    fixedChildren += ',';

                // With indenting on, a call with two arguments gives "f(\n♥,\n♥\n)". With it off,
                // the same call gives "f(♥,♥)".
                if (Boolean.TRUE.equals(indentFunction.get()))
                    fixedChildren += '\n';

                fixedChildren += PLACE_HOLDER;
                previous = next;
            }

            // The closing newline is added only when at least one argument was written, so "f()"
            // keeps no blank line.
            if (Boolean.TRUE.equals(indentFunction.get()) &
                    fixedChildren.length() != 0)
                fixedChildren += '\n';

            return p.getName() + "(" + fixedChildren + ")";

        }
    };

    /**
     * Every binary expression is parenthesized, so nesting never depends on operator precedence.
     * The operator text comes from Tokenizer.tokens, indexed by the private operator field.
     */
    StringConvertor binaryExpressionConvertor = new StringConvertor() {
        public String toString(Object value) {
            return "("+PLACE_HOLDER+" "
                    + Tokenizer.tokens[((Integer)SaxonUtil.field(value, "operator")).intValue()]
                    + ' '
                    + PLACE_HOLDER
                    + ')';
        }
    };

    StringConvertor filterExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            FilterExpression p = (FilterExpression)value;
            // When the predicate is a DummyExpression, only the base is written and no brackets
            // appear. Otherwise the output is base[predicate].
            return p.getFilter() instanceof DummyExpression ? PLACE_HOLDER : PLACE_HOLDER + "["+PLACE_HOLDER+"]";
        }
    };
    StringConvertor firstItemExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            // A first-item selection is shown as the predicate [1] on its operand.
            return PLACE_HOLDER + "[1]";
        }
    };
    StringConvertor rootExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            return "/";
        }
    };
    StringConvertor pathExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            PathExpression p = (PathExpression)value;
            Expression[] subs = p.getSubExpressions();
            // rootExpressionConvertor already emits "/", so a path that starts at the root
            // concatenates without a separator. A root path renders as "/" then "a", giving "/a",
            // while any other path gives "a/b".
            return subs[0] instanceof RootExpression
                    ? PLACE_HOLDER+PLACE_HOLDER
                    : PLACE_HOLDER+"/"+PLACE_HOLDER;
        }
    };
    StringConvertor contextItemExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            return ".";
        }
    };

    StringConvertor forExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            ForExpression p = (ForExpression)value;
            Expression[] subs = p.getSubExpressions();
            // When the action is a TupleExpression, no "return" is written here.
            // tupleExpressionConvertor writes its own "return" after the order-by part.
            if (subs[1] instanceof TupleExpression)
                return "for "+"$" + p.getVariableName() + " in "
                        + PLACE_HOLDER + '\n'
                        + PLACE_HOLDER;
            return "for "+"$" +p.getVariableName() + " in "
                    + PLACE_HOLDER + '\n'
                    + "return\n"
                    + PLACE_HOLDER;
        }
    };
    StringConvertor letExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            LetExpression p = (LetExpression)value;
            Expression[] subs = p.getSubExpressions();
            // Same rule as forExpressionConvertor: a TupleExpression action supplies its own
            // "return" line.
            if (subs[1] instanceof TupleExpression)
                return "let "+"$" + p.getVariableName() + " := "
                        + PLACE_HOLDER + '\n'
                        + PLACE_HOLDER;
            return "let "+"$" + p.getVariableName() + " := "
                    + PLACE_HOLDER + '\n'
                    + "return\n"
                    + PLACE_HOLDER;
        }
    };
    /**
     * Renders an instruction-level variable as "let $name as Type :=" followed directly by the
     * value placeholder.
     */
    StringConvertor variableConvertor = new StringConvertor() {

        public String toString(Object value) {
            Variable p = (Variable)value;
            return "let "+"$" + p.getVariableName()
                    + " as " + p.getRequiredType()
                    + " :="
                    + PLACE_HOLDER;
        }
    };
    StringConvertor variableReferenceConvertor = new StringConvertor() {

        public String toString(Object value) {
            VariableReference p = (VariableReference)value;

            // The name comes from the reference's binding, so it matches the name in the declaring
            // for, let or quantified expression.
            return "$" + p.getBinding().getVariableName();
        }
    };
    /**
     * Condition, then-branch and else-branch each get one placeholder, in that order, on separate
     * lines.
     */
    StringConvertor ifExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            return "if("+PLACE_HOLDER+")\n"
                    +"then\n"
                    +PLACE_HOLDER+'\n'
                    +"else\n"
                    +PLACE_HOLDER;
        }
    };
    StringConvertor emptySequenceConvertor = new StringConvertor() {

        public String toString(Object value) {
            return "()";
        }
    };
    /**
     * Renders a sequence instruction. A single child passes through unwrapped, and any other count
     * becomes a parenthesized comma list. Zero children give "()" and three give "(♥,♥,♥)".
     */
    StringConvertor sequenceInstructionConvertor = new StringConvertor() {

        public String toString(Object value) {

            Visitor it = new SaxonNavigator().children(value);

            // The cast assumes the navigator returns a LookAheadVisitor, which can report its size
            // without being consumed.
            int size = ((LookAheadVisitor)it).size();

            if (size == 1)
                return PLACE_HOLDER;

            String fixedChildren = "(";

            for (int i = 0; i < size; ++i) {
                if (i == 0)
                    fixedChildren += PLACE_HOLDER;
                else
                    fixedChildren += ','+PLACE_HOLDER;
            }

            return fixedChildren + ")";
        }
    };
    /**
     * Writes the range as a position() test. A range from 2 to 5 becomes "position()>=2 and
     * position()<=5".
     */
    StringConvertor positionRangeConvertor = new StringConvertor() {

        public String toString(Object value) {
            PositionRange p = (PositionRange)value;
            return "position()>="+p.getMinPosition()
                    +" and "
                    +"position()<="+p.getMaxPosition();
        }
    };
    /**
     * Writes the checked operand followed by " as " and the required item type.
     */
    StringConvertor itemCheckerConvertor = new StringConvertor() {

        public String toString(Object value) {
            ItemChecker p = (ItemChecker)value;
            return PLACE_HOLDER + " as " + p.getItemType().toString();
        }
    };
    /**
     * The keyword comes from Tokenizer.tokens via the private operator field. It is followed by
     * the range variable, the in-sequence placeholder and the satisfies-condition placeholder.
     */
    StringConvertor quantifiedExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            Assignation p = (Assignation)value;
            return  Tokenizer.tokens[((Integer)SaxonUtil.field(value, "operator")).intValue()]
                    +" $" + p.getVariableName()
                    +" in "+PLACE_HOLDER
                    +" satisfies "+PLACE_HOLDER;
        }
    };
    /**
     * Sorting adds no syntax of its own, so its one child's text stands in for it.
     */
    StringConvertor tupleSorterConvertor = new StringConvertor() {

        public String toString(Object value) {
            return PLACE_HOLDER;
        }
    };
    StringConvertor cardinalityCheckerConvertor = new StringConvertor() {

        public String toString(Object value) {
            // The private role field records why the check exists. Only the order-by role is
            // written as an "order by" clause.
            RoleLocator role = (RoleLocator)SaxonUtil.field(value, "role");
            if (((Integer)SaxonUtil.field(role, "kind")).intValue() == RoleLocator.ORDER_BY)
                return "order by " + PLACE_HOLDER;

            // Any other cardinality check adds no syntax and just passes its children through.
            return valueOfConvertor.toString(value);
        }
    };
    StringConvertor tupleExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            // Writes the order-by part, then the "return" that for and let leave out when their
            // action is a tuple, then the return expression.
            return PLACE_HOLDER + '\n'
                    + "return\n"
                    + PLACE_HOLDER + '\n';
        }
    };
    /**
     * Writes the target item type's text followed by the operand in parentheses, in
     * constructor-function form.
     */
    StringConvertor castExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            CastExpression p = (CastExpression)value;
            return p.getItemType().toString()
                    + "("+PLACE_HOLDER+")";
        }
    };
    StringConvertor commentConvertor = new StringConvertor() {

        public String toString(Object value) {
            return "<!--"+PLACE_HOLDER+"-->";
        }
    };
    /**
     * A tail expression keeps items from a start position onward. A start of 3 becomes
     * "♥[position()>=3]".
     */
    StringConvertor tailExpressionConvertor = new StringConvertor() {

        public String toString(Object value) {
            TailExpression p = (TailExpression)value;
            return PLACE_HOLDER + "[position()>=" + p.getStart() + "]";
        }
    };
    /**
     * Generic pass-through: one placeholder per child, with no separators. A node with no children
     * gives "", and one with two gives "♥♥". toString and cardinalityCheckerConvertor fall back to
     * it.
     */
    StringConvertor valueOfConvertor = new StringConvertor() {

        public String toString(Object value) {
            Visitor it = new SaxonNavigator().children(value);

            int size = VisitorUtil.size(it);

            String fixedChildren = "";

            for (int i = 0; i < size; ++i) {
                fixedChildren += PLACE_HOLDER;
            }

            return fixedChildren;
        }
    };

    /**
     * A document constructor with exactly one child passes that child through without a document{}
     * wrapper. Otherwise each child goes on its own line, separated by commas. Zero children give
     * "document{\n}".
     */
    StringConvertor documentInstrConvertor = new StringConvertor() {
        public String toString(Object value) {
            Visitor it = new SaxonNavigator().children(value);

            int size = ((LookAheadVisitor)it).size();

            if (size == 1)
                return PLACE_HOLDER;

            String fixedChildren = "document{";

            for (int i = 0; i < size; ++i) {
                if (i == 0)
                    fixedChildren += "\n"+PLACE_HOLDER;
                else
                    fixedChildren += ','+"\n"+PLACE_HOLDER;

            }

            return fixedChildren +"\n}";
        }
    };
    /**
     * Writes each child space-separated between "<?" and "?>". With two children, the output is
     * "<?♥ ♥?>".
     */
    StringConvertor processingInstructionConvertor = new StringConvertor() {

        public String toString(Object value) {
            Visitor it = new SaxonNavigator().children(value);

            int size = VisitorUtil.size(it);

            String fixedChildren = "<?";

            for (int i = 0; i < size; ++i) {
                if (i == 0)
                    fixedChildren += PLACE_HOLDER;
                else
                    fixedChildren += " "+PLACE_HOLDER;
            }

            return fixedChildren+"?>";
        }
    };
    /**
     * Writes a computed element constructor. For a name child plus two content children and no
     * namespace, the count is 3 minus 1, giving "element {♥}\n {\n♥,\n♥\n }".
     */
    StringConvertor elementConvertor = new StringConvertor() {

        public String toString(Object value) {
            Element p = (Element)value;

            String fixedChildren = "element {"+PLACE_HOLDER+"}";

            // first child is the name; an optional namespace child follows
            int size = VisitorUtil.size(new SaxonNavigator().children(value)) - 1;

            // A non-null private namespace field means the navigator yields one more child, which
            // takes a second brace pair right after the name. With one content child this gives
            // "element {♥}{♥}\n {\n♥\n }".
            if (SaxonUtil.field(p, "namespace") != null){
                fixedChildren += "{"+PLACE_HOLDER+"}";
                --size;
            }

            fixedChildren += "\n {";

            for (int i = 0; i < size; ++i) {
                if (i == 0)
                    fixedChildren += "\n"+PLACE_HOLDER;
                else
                    fixedChildren += ','+"\n"+PLACE_HOLDER;
            }

            return fixedChildren +"\n }";
        }
    };

    /**
     * Writes a computed attribute constructor with the same child layout as elementConvertor: name
     * first, optional namespace next, then the content children.
     */
    StringConvertor attributeConvertor = new StringConvertor() {

        public String toString(Object value) {
            Attribute p = (Attribute)value;

            String fixedChildren = "attribute {"+PLACE_HOLDER+"}";

            // Subtracting one accounts for the name child. The namespace check below subtracts
            // another when that child is present.
            int size = VisitorUtil.size(new SaxonNavigator().children(value)) - 1;

            if (SaxonUtil.field(p, "namespace") != null){
                fixedChildren += "{"+PLACE_HOLDER+"}";
                --size;
            }

            fixedChildren += "\n {";

            for (int i = 0; i < size; ++i) {
                if (i == 0)
                    fixedChildren += "\n"+PLACE_HOLDER;
                else
                    fixedChildren += ','+"\n"+PLACE_HOLDER;
            }

            return fixedChildren +"\n }";
        }
    };
    /**
     * Adds the occurrence indicator for a sequence type, giving "+" for one or more, "*" for zero
     * or more and "?" for zero or one.
     */
    StringConvertor sequenceTypeConvertor = new StringConvertor() {

        public String toString(Object value) {
            SequenceType p = (SequenceType)value;

            String before = p.getPrimaryType().toString();
            // The checks compare for exact equality. Exactly-one, and any cardinality value other
            // than the three handled, gets no suffix.
            int cardinality = p.getCardinality();

            // one or more
            if (cardinality == StaticProperty.ALLOWS_ONE_OR_MORE)
                return before+'+';

            // zero or more
            if (cardinality == StaticProperty.ALLOWS_ZERO_OR_MORE)
                return before+'*';

            // zero or one
            if (cardinality == StaticProperty.ALLOWS_ZERO_OR_ONE)
                return before+'?';

            return before;
        }
    };

    /**
     * Writes a built-in function signature: the name, the argument list, an arrow, then the return
     * item type.
     */
    StringConvertor functionPrototypeConvertor = new StringConvertor() {

        public String toString(Object value) {
            StandardFunction.Entry p = (StandardFunction.Entry)value;

            ItemType returns = p.itemType;

            // When the declared item type is the namespace node-kind test, the signature shows the
            // first argument's primary type as the return type instead.
            if (returns.equals(NodeKindTest.NAMESPACE))
                returns = p.argumentTypes[0].getPrimaryType();

            StringBuffer buffer = new StringBuffer(p.name + '(');

            SequenceType[] args = p.argumentTypes;

            // The argument array can hold more slots than are used. The first null entry ends the
            // list, so later entries are never shown.
            for (int i = 0; i < args.length; i++) {
                SequenceType argument = args[i];
                if (argument == null)
                    break;

                if (i != 0)
                    buffer.append(", ");

                // Entries from XStandaloneContext can carry argument names. A non-null name
                // replaces the type text, and any other entry shows the formatted sequence type.
                String name = p instanceof XStandaloneContext.Entry ? ((XStandaloneContext.Entry)p).argumentNames[i] : null;
                buffer.append(name != null ? name : sequenceTypeConvertor.toString(argument));
            }

            // The output ends as ") → " plus a space and the return type, so for name f and
            // arguments T1, T2 it reads "f(T1, T2) →  R".
            buffer.append(") " +
                    "\u2192 " +
                    " " + returns);

            return buffer.toString();
        }
    };

}
