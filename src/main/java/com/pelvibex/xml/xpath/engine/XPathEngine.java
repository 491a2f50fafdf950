/*
 * Evaluates Saxon XPath expressions over a tree of TreePath nodes and returns the result as a
 * Visitor instead of a finished node list. A call to evaluate either parses the text or takes a
 * parsed Expression, the dispatcher picks an ExpressionEvaluator by the expression's class, and
 * each evaluator calls evaluate again on its subexpressions and combines the visitors they return.
 * Axis steps go through getAxisVisitor: for a whole sequence of context items it wraps an
 * AxisNavigator so that each item is expanded by the single-item overload. Node tests become
 * Filters built on the infoset mapper. The navigator is wrapped so it walks the infoset view,
 * unless the caller states that it already does.
 */
package com.pelvibex.xml.xpath.engine;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.filter.NotFilter;
import com.pelvibex.tree.filter.TreePathUnwrapFilter;
import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.tree.visitor.CollectionVisitor;
import com.pelvibex.tree.visitor.ConcatVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.tree.visitor.VisitorVisitor;
import com.pelvibex.tree.visitor.axis.AncestorVisitor;
import com.pelvibex.tree.visitor.axis.DescendantVisitor;
import com.pelvibex.tree.visitor.axis.FollowingSiblingVisitor;
import com.pelvibex.tree.visitor.axis.PrecedingSiblingVisitor;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.xpath.XPathUtil;
import com.pelvibex.xml.xpath.engine.axis.ParentAxisVisitor;
import com.pelvibex.xml.xpath.engine.pattern.AnyNodeTestFilter;
import com.pelvibex.xml.xpath.engine.pattern.NameTestFilter;
import com.pelvibex.xml.xpath.engine.pattern.NodeKindTestFilter;

import net.sf.saxon.expr.AtomicSequenceConverter;
import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.FirstItemExpression;
import net.sf.saxon.expr.ParentNodeExpression;
import net.sf.saxon.expr.PathExpression;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.Tokenizer;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.VennExpression;
import net.sf.saxon.om.Axis;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.sort.Reverser;
import net.sf.saxon.value.ObjectValue;
import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.Variable;
import net.sf.saxon.xpath.XPathException;

import java.util.ArrayList;

import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

public class XPathEngine {

    /**
     * Mapper that supplies the node-kind filters and the ancestor and parent views used by the
     * axis visitors and node-test filters.
     */
    protected XMLInfoSetMapper infoset;
    /**
     * Navigator used by the child, descendant and sibling axes; after construction it always
     * yields infoset-unwrapped paths.
     */
    protected Navigator navigator;
    /**
     * Converter passed to NameTestFilter, which uses it to compare node names against a NameTest.
     */
    protected StringConvertor clarkNameConvertor;
    protected DefaultDispatcher dispatcher;
    
    /**
     * Shared unwrap filter that the constructor uses to wrap a navigator that does not yet walk
     * the infoset.
     */
    private TreePathUnwrapFilter unwrapInfoset;
    /**
     * Keeps every node that is not an attribute, so that the child and descendant axes never
     * return attributes; attributes are reached only through the attribute axis.
     */
    private Filter noAttributePathFilter;

    /**
     * Infers navigatesInfoset: it is true only when the navigator is a FilterNavigator whose
     * filter is this exact infoset instance (reference equality), so an equal but separate mapper
     * still gets wrapped.
     */
    public XPathEngine(XMLInfoSetMapper infoset, Navigator navigator, StringConvertor strConvertorder) {
        this(infoset, navigator, strConvertorder,
                navigator instanceof FilterNavigator &&
                ((FilterNavigator) navigator).getFilter() == infoset);
    }

    /**
     * When navigatesInfoset is false the given navigator is wrapped in a FilterNavigator; when
     * true it is used as given.
     */
    public XPathEngine(XMLInfoSetMapper infoset, Navigator navigator, StringConvertor strConvertorder, boolean navigatesInfoset) {
        this.clarkNameConvertor = strConvertorder;
        this.infoset = infoset;
        this.navigator = navigator;
        unwrapInfoset = new TreePathUnwrapFilter(infoset);
        noAttributePathFilter = 
        	new TreePathUnwrapFilter(new NotFilter(infoset.getFilter(Node.ATTRIBUTE_NODE)));
        
        if(!navigatesInfoset)
        {
        	this.navigator = new FilterNavigator(this.navigator,unwrapInfoset);
        }

        // Must run after the evaluator fields exist; field initializers run before the constructor
        // body, so every mapObject call in createDispatcher receives a non-null evaluator.
        dispatcher = createDispatcher();
    }

    /**
     * Builds the class-to-evaluator table; Expression itself is mapped to the default evaluator,
     * which concatenates subexpression results.
     */
    private DefaultDispatcher createDispatcher() {

        DefaultDispatcher dispatcher = new DefaultDispatcher();
        dispatcher.mapObject(RootExpression.class, rootExpressionEvaluator);
        dispatcher.mapObject(ContextItemExpression.class, contextItemExpressionEvaluator);
        dispatcher.mapObject(ParentNodeExpression.class, parentNodeExpressionEvaluator);
        dispatcher.mapObject(VennExpression.class, vennExpressionEvaluator);
        dispatcher.mapObject(PathExpression.class, pathExpressionEvaluator);
        dispatcher.mapObject(AxisExpression.class, axisExpressionEvaluator);
        dispatcher.mapObject(FilterExpression.class, filterExpressionEvaluator);
        dispatcher.mapObject(VariableReference.class, VariableReferenceEvaluator);
        dispatcher.mapObject(FirstItemExpression.class, firstItemExpressionEvaluator);
        // AtomicSequenceConverter, Reverser and Atomizer share the first-item evaluator, which
        // evaluates only subexpression 0, so each of these wrappers passes its operand's node
        // sequence through unchanged.
        dispatcher.mapObject(AtomicSequenceConverter.class, firstItemExpressionEvaluator);
        dispatcher.mapObject(Reverser.class, firstItemExpressionEvaluator);
        dispatcher.mapObject(Atomizer.class, firstItemExpressionEvaluator);

        dispatcher.mapObject(Expression.class, defaultExpressionEvaluator);


        return dispatcher;
    }

    

    /**
     * Parses the text with XPathUtil against the static context; a parse failure surfaces as
     * XPathException.Static before any evaluation starts.
     */
    public Visitor evaluate(String xpath, Visitor currentProcessedItems, TreePath document, StaticContext context) throws XPathException.Static {

        Expression xpathExpr = XPathUtil.readXPath(xpath, context);

        return evaluate(xpathExpr, currentProcessedItems, document, context);
        
    }

    public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {

        // When the dispatcher yields no evaluator the result is the empty visitor rather than
        // null, so callers can always call next on the result.
        ExpressionEvaluator evaluator = (ExpressionEvaluator) dispatcher.dispatch(xpathExpr);
        return evaluator != null ? evaluator.evaluate(xpathExpr, currentProcessedItems, document, context) : EmptyVisitor.getInstance();
    }
    
    /**
     * Concatenates the results of all subexpressions in order. With subexpressions A, B and C the
     * result is Concat(Concat(A, B), C), and with none it is the empty visitor. Only the first
     * subexpression receives currentProcessedItems itself; every later one receives
     * currentProcessedItems.getAnother().
     */
    private ExpressionEvaluator defaultExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {
            Expression[] subExr = xpathExpr.getSubExpressions();

            Visitor toBeReturned = null;
            for (int cnt = 0; cnt < subExr.length; cnt++) {

                if (toBeReturned == null) {
                    toBeReturned = XPathEngine.this.evaluate(subExr[cnt], currentProcessedItems, document, context);
                } else {
                    toBeReturned = new ConcatVisitor(toBeReturned, XPathEngine.this.evaluate(subExr[cnt], currentProcessedItems.getAnother(), document, context));
                }
            }

            return toBeReturned != null ? toBeReturned : EmptyVisitor.getInstance();
        }
    };

    private ExpressionEvaluator firstItemExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {
            Expression[] subExpressions = xpathExpr.getSubExpressions();
            return XPathEngine.this.evaluate(subExpressions[0], currentProcessedItems, document, context);
        }
    };

    /**
     * Resolves a variable whose value is a Visitor stored inside an ObjectValue. The context must
     * be a StandaloneContext, and the bound value must be an ObjectValue wrapping a Visitor, or
     * the casts fail.
     */
    private ExpressionEvaluator VariableReferenceEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {

            VariableReference variable = (VariableReference) xpathExpr;
            variable.getBinding().getVariableName();


            // The variable name is turned into a name-pool fingerprint, which is the key that
            // StandaloneContext.bindVariable looks up.
            int fingerPrint = context.getNamePool().getFingerprintForExpandedName(variable.getBinding().getVariableName());
            try {
                Variable var = (Variable) ((StandaloneContext) context).bindVariable(fingerPrint);
                ObjectValue typedValue = (ObjectValue) var.evaluateVariable(null);
                // Returns getAnother() of the stored visitor instead of the stored instance.
                return ((Visitor) typedValue.getObject()).getAnother();

            } catch (XPathException e) {

                // An XPathException during binding or evaluation yields an empty result instead of
                // propagating.
                return EmptyVisitor.getInstance();

            }
        }
    };
    /**
     * An absolute path starts from the document TreePath wrapped in a ManytonVisitor, whatever the
     * current context items are.
     */
    private ExpressionEvaluator rootExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {
            return new ManytonVisitor(document);
        }
    };
    /**
     * The context item expression returns the incoming visitor itself, with no getAnother call.
     */
    private ExpressionEvaluator contextItemExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {
            return currentProcessedItems;
        }
    };
    /**
     * The parent expression maps each context item to its parent through ParentAxisVisitor and the
     * infoset.
     */
    private ExpressionEvaluator parentNodeExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {
            return  new ParentAxisVisitor(currentProcessedItems,infoset);
        }
    };
    /**
     * Evaluates both operands against the same context: the left operand gets
     * currentProcessedItems and the right one gets currentProcessedItems.getAnother().
     */
    private ExpressionEvaluator vennExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {

            Expression[] subExpressions = xpathExpr.getSubExpressions();
            Visitor v1 = XPathEngine.this.evaluate(subExpressions[0], currentProcessedItems, document, context);
            Visitor v2 = XPathEngine.this.evaluate(subExpressions[1], currentProcessedItems.getAnother(), document, context);

            // The operator is read reflectively from Saxon's private field "operator". UNION
            // concatenates, INTERSECT intersects, and every other value, such as EXCEPT, takes v1
            // minus v2.
            switch (((Integer) SaxonUtil.field(xpathExpr, "operator")).intValue()) {

                case Tokenizer.UNION:
                    return new ConcatVisitor(v1, v2);
                case Tokenizer.INTERSECT:
                    return CollectionVisitor.createIntersectionVisitor(v1, v2);
                default:
                    return CollectionVisitor.createDifferenceVisitor(v1, v2);

            }
        }
    };
    /**
     * Evaluates a path such as a/b in two stages: subexpression 0 gives the start nodes (a), and
     * subexpression 1 (b) is evaluated with getAnother() of that visitor as its context.
     */
    private ExpressionEvaluator pathExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {

            Expression[] subExpr = xpathExpr.getSubExpressions();

            Visitor firstVisitor = XPathEngine.this.evaluate(subExpr[0], currentProcessedItems, document, context);
            return XPathEngine.this.evaluate(subExpr[1], firstVisitor.getAnother(), document, context);
        }
    };
    /**
     * Unlike the other evaluators, this one is eager: it drains the base visitor once and collects
     * the survivors into a list, keeping the base order.
     */
    private ExpressionEvaluator filterExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {
            FilterExpression filter = (FilterExpression) xpathExpr;

            Visitor filterPrimary = XPathEngine.this.evaluate(filter.getBaseExpression(), currentProcessedItems, document, context);            
            ArrayList filteredElements = new ArrayList();

            while (filterPrimary.next() != null) {
                // Each predicate is evaluated with only the current item as context, and the item
                // is kept when the predicate yields at least one item. For example, with items x
                // and y, if the predicate on x is empty and on y yields one node, only y is kept.
                if (XPathEngine.this.evaluate(filter.getFilter(), new ManytonVisitor(filterPrimary.current()), document, context).next() != null) {
                    filteredElements.add(filterPrimary.current());
                }
            }

            return new CollectionVisitor(filteredElements);
        }
    };
    private ExpressionEvaluator functionCallEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {

            Expression[] subExpr = xpathExpr.getSubExpressions();

            Visitor toBeReturned = null;
            for (int cnt = 0; cnt < subExpr.length; cnt++) {

                if (toBeReturned == null) {
                    toBeReturned = XPathEngine.this.evaluate(subExpr[cnt], currentProcessedItems, document, context);
                } else {
                    toBeReturned = new ConcatVisitor(toBeReturned, XPathEngine.this.evaluate(subExpr[cnt], currentProcessedItems.getAnother(), document, context));
                }
            }
            return toBeReturned != null ? toBeReturned : EmptyVisitor.getInstance();
        }
    };

    /**
     * Strategy for one expression class; implementations call back into XPathEngine.evaluate for
     * their subexpressions.
     */
    protected interface ExpressionEvaluator {

        Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext staticContext);
    }

    /**
     * Converts a Saxon node test into a Filter over infoset nodes; NameTest, NodeKindTest and
     * AnyNodeTest are handled, and any other test, or null, gives null.
     */
    private Filter getFilter(NodeTest nodeTest, StaticContext context) {

        if (nodeTest instanceof NameTest) {
            return new NameTestFilter(infoset, clarkNameConvertor, (NameTest) nodeTest, context);
        }

        if (nodeTest instanceof NodeKindTest) {
            return new NodeKindTestFilter(infoset, (NodeKindTest) nodeTest);
        }

        if (nodeTest instanceof AnyNodeTest) {
            return new AnyNodeTestFilter(infoset);
        }

        if (nodeTest != null) {
            System.err.println("Filter for :" + nodeTest.getClass() + " is not implemted yet");
        }

        return null;
    }
    /**
     * Builds the axis visitor for the whole context sequence, then narrows it with the node test's
     * filter when the axis expression has one.
     */
    private ExpressionEvaluator axisExpressionEvaluator = new ExpressionEvaluator() {

        public Visitor evaluate(Expression xpathExpr, Visitor currentProcessedItems, TreePath document, StaticContext context) {

            AxisExpression axisExpr = (AxisExpression) xpathExpr;
            Visitor v = getAxisVisitor(axisExpr.getAxis(), currentProcessedItems, document, context);
            return ((AxisExpression) xpathExpr).getNodeTest() != null ? new FilterVisitor(v, getFilter(((AxisExpression) xpathExpr).getNodeTest(), context)) : v;
        }
    };

    /**
     * Adapts one axis to the Navigator interface, so that VisitorVisitor can expand each context
     * item by calling children with it; the document and static context are fixed when it is
     * created.
     */
    public class AxisNavigator implements Navigator {

        StaticContext staticContext;
        int axis;
        TreePath docPath;

        public AxisNavigator(int axis, TreePath document, StaticContext staticContext) {
            this.axis = axis;
            this.docPath = document;
            this.staticContext = staticContext;
        }

        public Visitor children(Object element) {
            return getAxisVisitor(axis, element, docPath, staticContext);
        }
    }

    /**
     * Expands one context item along an axis; the ancestor and sibling axes cast the item to
     * TreePath, so it must be one. PARENT, SELF and other axes fall to the default case and give
     * the empty visitor.
     */
    public Visitor getAxisVisitor(int axis, Object currentProcessedItem, TreePath document, StaticContext context) {

        switch (axis) {

            case Axis.ANCESTOR:
                return new AncestorVisitor((TreePath) currentProcessedItem, infoset, false);

            case Axis.ANCESTOR_OR_SELF:
                return new AncestorVisitor((TreePath) currentProcessedItem, infoset, true);

            case Axis.ATTRIBUTE:
                // The navigator's children include attribute nodes, so this filter keeps only
                // those; it is created anew on each call.
                TreePathUnwrapFilter filterA = new TreePathUnwrapFilter(infoset.getFilter(Node.ATTRIBUTE_NODE));
                return new FilterVisitor(navigator.children(currentProcessedItem), filterA);

            case Axis.CHILD:
                return new FilterVisitor(navigator.children(currentProcessedItem), noAttributePathFilter);
            

            case Axis.DESCENDANT:
                return new FilterVisitor(new DescendantVisitor(navigator, currentProcessedItem, false), noAttributePathFilter);
            

            case Axis.DESCENDANT_OR_SELF:
                return new FilterVisitor(new DescendantVisitor(navigator, currentProcessedItem, true), noAttributePathFilter);

            case Axis.FOLLOWING:
                // Composes three axes: the ancestors-or-self of the item, then their following
                // siblings, then the descendants-or-self of those. The inner calls return a
                // Visitor, so the outer two calls select the sequence overload. For example, with
                // an item x under parent p, the result covers every later sibling of x and of p,
                // and of each higher ancestor, with its subtree.
                return getAxisVisitor(Axis.DESCENDANT_OR_SELF, getAxisVisitor(Axis.FOLLOWING_SIBLING, getAxisVisitor(Axis.ANCESTOR_OR_SELF, currentProcessedItem, document, context), document, context), document, context);

            case Axis.FOLLOWING_SIBLING:
                return new FollowingSiblingVisitor(navigator, (TreePath) currentProcessedItem);

            case Axis.PRECEDING:
                    
                // The same three-step composition as the following axis, but with preceding
                // siblings in place of following ones.
                return getAxisVisitor(Axis.DESCENDANT_OR_SELF, getAxisVisitor(Axis.PRECEDING_SIBLING, getAxisVisitor(Axis.ANCESTOR_OR_SELF, currentProcessedItem, document, context), document, context), document, context);

            case Axis.PRECEDING_SIBLING:
                return new PrecedingSiblingVisitor(navigator, (TreePath) currentProcessedItem);

            default:
                return EmptyVisitor.getInstance();
        }


    }

    /**
     * Expands a sequence of context items. The ten navigational axes go through a VisitorVisitor
     * that calls the single-item overload for each item. PARENT uses ParentAxisVisitor, SELF
     * returns the input unchanged, and any other axis gives the empty visitor.
     */
    public Visitor getAxisVisitor(int axis, Visitor currentProcessedItems, TreePath document, StaticContext context) {

        switch (axis) {

            case Axis.ANCESTOR:
            case Axis.ANCESTOR_OR_SELF:
            case Axis.ATTRIBUTE:
            case Axis.CHILD:
            case Axis.DESCENDANT:
            case Axis.DESCENDANT_OR_SELF:
            case Axis.FOLLOWING:
            case Axis.FOLLOWING_SIBLING:
            case Axis.PRECEDING:
            case Axis.PRECEDING_SIBLING:
                return new VisitorVisitor(new AxisNavigator(axis, document, context), currentProcessedItems);


            case Axis.PARENT:
                 
                return new ParentAxisVisitor(currentProcessedItems,infoset);
                

            case Axis.SELF:
                return currentProcessedItems;

            default:
                return EmptyVisitor.getInstance();
        }


    }
}
