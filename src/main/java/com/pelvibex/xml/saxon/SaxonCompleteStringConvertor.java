package com.pelvibex.xml.saxon;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.navigator.walker.DepthFirstWalker;
import com.pelvibex.tree.navigator.walker.Walker;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.tree.visitor.VisitorUtil;
import com.pelvibex.xml.xpath.XPathUtil;

import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.FunctionCall;
import net.sf.saxon.expr.IfExpression;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.PathExpression;
import net.sf.saxon.instruct.Comment;
import net.sf.saxon.instruct.DocumentInstr;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.ProcessingInstruction;
import net.sf.saxon.query.XQueryFunction;
import net.sf.saxon.sort.TupleExpression;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

public class SaxonCompleteStringConvertor implements StringConvertor {

    /**
     * Shared instance; the public constructor still allows separate ones, each with its own
     * dispatcher.
     */
    private static SaxonCompleteStringConvertor SINGLETON = new SaxonCompleteStringConvertor();

    public static SaxonCompleteStringConvertor getInstance() {
        return SINGLETON;
    }

    protected DefaultDispatcher dispatcher = new DefaultDispatcher();

    /**
     * Runs after the NodeTask field initializers below, so the tasks mapped here are non-null;
     * unmapped classes fall to defaultEvaluator.
     */
    public SaxonCompleteStringConvertor() {
        dispatcher.setDefaultTask(defaultEvaluator);
        dispatcher.mapObject(PathExpression.class, pathExpressionEvaluator);
        dispatcher.mapObject(Comment.class, commentEvaluator);
        dispatcher.mapObject(ProcessingInstruction.class, processingInstructionEvaluator);
    }

    public String toString(Object object) {
        SaxonNavigator navigator = new SaxonNavigator();
        Walker walker = new DepthFirstWalker(object, navigator);
        try {
            return (String) walker.delegateTasks(dispatcher);
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Pops until the stack is empty or no placeholder is left. Empty strings are skipped without
     * using a hint or a placeholder. With IfExpression hints {0,1,1} the first non-empty string
     * stays inline and the second and later ones are indented; null hints mean no indentation.
     */
    DepthFirstWalker.NodeTask defaultEvaluator = new DepthFirstWalker.NodeTask() {
        public Object evaluate(Object node, Stack context) throws Exception {

            boolean requiresIndentation = node instanceof TupleExpression;
            int indentHints[] = getIndentHints(node);
            StringBuffer obj = new StringBuffer(SaxonStringConvertor.getInstance().toString(node));

            int m = 0;
            while (!context.empty()) {
                String item = (String) context.pop();
                if (item.length() == 0) continue;

                if (indentHints != null && (m >= indentHints.length || indentHints[m] == 1))
                    item = indent(item);

                m++;

                // replace the next placeholder with the child's text
                int pos = requiresIndentation ? obj.lastIndexOf("\u2665") : obj.indexOf("\u2665");
                if (pos == -1) break;
                obj.replace(pos, pos + 1, item);
            }

            return obj.toString();
        }
    };
    /**
     * Needs at least one string on the stack. If the top one ends in /descendant-or-self::node(),
     * it is cut back to its slash, so x/descendant-or-self::node() becomes x/. After rendering,
     * /descendant-or-self::node()/b collapses to //b.
     */
    DepthFirstWalker.NodeTask pathExpressionEvaluator = new DepthFirstWalker.NodeTask() {
        public Object evaluate(Object node, Stack context) throws Exception {
            String str = (String) context.peek();
            String trailer = "descendant-or-self::node()";

            if (str.endsWith("/" + trailer)) {
                context.pop();
                context.push(str.substring(0, str.length() - trailer.length()));
            }

            String path = ((String) defaultEvaluator.evaluate(node, context)).toString();
            // remove the first occurence of axis =  /descendant-or-self::node()/
            if (path.startsWith("/" + trailer + "/")) path = "/" + path.substring(trailer.length() + 1);
            return path;
        }
    };
    DepthFirstWalker.NodeTask commentEvaluator = new DepthFirstWalker.NodeTask() {
        public Object evaluate(Object node, Stack context) throws Exception {
            // Only the top string passes through XPathUtil.toString; the rest reach the template
            // unchanged.
            context.push(XPathUtil.toString((String) context.pop()));
            return defaultEvaluator.evaluate(node, context);
        }
    };
    DepthFirstWalker.NodeTask processingInstructionEvaluator = new DepthFirstWalker.NodeTask() {
        public Object evaluate(Object node, Stack context) throws Exception {
            // Every string is converted; moving them through tmp and back restores their stack
            // order.
            Stack tmp = new Stack();
            while (!context.isEmpty()) {
                tmp.push(XPathUtil.toString((String) context.pop()));
            }

            while (!tmp.isEmpty()) {
                context.push(tmp.pop());
            }

            return defaultEvaluator.evaluate(node, context);
        }
    };

    static HashMap indentExpressions;

    static {
        indentExpressions = new HashMap();
        // per-child indentation hints by expression class (1 = indent);
        // children beyond the hints are indented, unlisted classes get no indentation
        indentExpressions.put(IfExpression.class, new int[]{0, 1, 1});
        indentExpressions.put(FixedElement.class, new int[]{});
        indentExpressions.put(TupleExpression.class, new int[]{1, 0});
        indentExpressions.put(ForExpression.class, new int[]{0});
        indentExpressions.put(LetExpression.class, new int[]{0});
        indentExpressions.put(XQueryFunction.class, new int[]{});
        indentExpressions.put(DocumentInstr.class, new int[]{});

    }


    /**
     * FixedElement gets a zero for each leading FixedAttribute child, so attributes stay inline
     * and every later child, being past the hints, is indented. FunctionCall gets all ones when
     * indentFunction holds TRUE, otherwise it falls to the map.
     */
    public int[] getIndentHints(Object node) {
        int indentHints[];
        if (node instanceof FixedElement) {
            FixedElement element = (FixedElement) node;
            Visitor children = new SaxonNavigator().children(node);
            int nAttrs = 0;
            Object prev = null;
            Object curr = null;
            // Counting stops at the first child that is not an attribute, or when next returns
            // null.
            while (null != (curr = children.next()) && (curr instanceof FixedAttribute))
                nAttrs++;
            indentHints = new int[nAttrs];
            for (int l = 0; l < indentHints.length; l++)
                indentHints[l] = 0;

        } else if (node instanceof FunctionCall && Boolean.TRUE.equals(SaxonStringConvertor.indentFunction.get())) {
            indentHints = new int[VisitorUtil.size(new SaxonNavigator().children(node))];
            Arrays.fill(indentHints, 1);
            return indentHints;
        } else {
            // Looked up by exact class, so a subclass of a listed class gets null and no
            // indentation.
            indentHints = (int[]) indentExpressions.get(node.getClass());
        }
        return indentHints;
    }


    /**
     * Puts four spaces before each line: a, newline, b becomes four spaces and a, newline, four
     * spaces and b. StringTokenizer drops blank lines, and substring(1) removes the newline added
     * before the first line.
     */
    public String indent(String item) {
        StringBuffer indented = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(item, "\r\n");
        while (tokenizer.hasMoreTokens())
            indented.append("\n    " + tokenizer.nextToken());
        return indented.toString().substring(1);
    }

    /**
     * Returns this convertor for any object.
     */
    public Object dispatch(Object object) {
        return this;
    }
}
