/*
 * Turns a compiled Saxon stylesheet back into a stream of SAX events that describe an equivalent
 * XSLT document, so the model can be fed to any SAX consumer such as an identity Transformer. Both
 * public parse methods end in the private parse, which maps Saxon instruction classes to NodeTask
 * handlers and runs a PreorderWalker over an XSLNavigator between startDocument and endDocument.
 * Each handler's start queues attributes with addAttribute before calling startElement, and its
 * end closes that element. Many values come from private Saxon fields through SaxonUtil.field, and
 * expressions become XPath text through toXPath.
 */
package com.pelvibex.xml.saxon;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.util.StringUtil;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.sax.AbstractXMLReader;
import com.pelvibex.xml.xpath.XPathCompleteStringConvertor;
import com.pelvibex.xml.xsl.XSLNavigator;
import com.pelvibex.xml.xsl.XSLUtil;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.Version;
import net.sf.saxon.event.ReceiverOptions;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.instruct.Attribute;
import net.sf.saxon.instruct.CallTemplate;
import net.sf.saxon.instruct.Choose;
import net.sf.saxon.instruct.Element;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.ForEach;
import net.sf.saxon.instruct.Message;
import net.sf.saxon.instruct.Param;
import net.sf.saxon.instruct.Sequence;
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
import net.sf.saxon.sort.SortKeyDefinition;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.value.StringValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * @see com.pelvibex.xml.sax.AbstractXMLReader
 */
public class SaxonXMLReader extends AbstractXMLReader implements Namespaces {
    public SaxonXMLReader() {
    }

    /**
     * An ObjectInputSource must carry a PreparedStyleSheet model, or the cast throws
     * ClassCastException; any other InputSource is handled only through its system ID, so byte or
     * character streams set on it are not read here.
     */
    public void parse(InputSource source) throws IOException, SAXException {
        if (source instanceof ObjectInputSource) {
            parse((PreparedStyleSheet) ((ObjectInputSource) source).getModel());
        } else {
            parse(source.getSystemId());
        }
    }

    /**
     * Compiles the stylesheet with XSLUtil.readXSL and wraps configuration errors in SAXException,
     * so callers only see the exceptions an XMLReader declares.
     */
    public void parse(String systemID) throws IOException, SAXException  {
        try {
            PreparedStyleSheet ps = XSLUtil.readXSL(systemID);
            parse(ps);
        } catch (TransformerConfigurationException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Registers one handler per Saxon instruction class on the shared dispatcher field and returns
     * that same object; objects whose class has no mapping get the default task instead of a
     * handler from this class.
     */
    protected DefaultDispatcher initDispatcher() {
        dispatcher.setDefaultTask(PreorderWalker.CONTINUE_NODE_TASK);
        dispatcher.mapObject(Executable.class, executableTask);
        dispatcher.mapObject(SaxonUtil.RULE, ruleTask);
        dispatcher.mapObject(Template.class, templateTask);
        dispatcher.mapObject(FixedElement.class, fixedElementTask);
        dispatcher.mapObject(FixedAttribute.class, fixedAttributeTask);
        dispatcher.mapObject(Text.class, textTask);
        dispatcher.mapObject(Param.class, paramTask);
        dispatcher.mapObject(WithParam.class, withParamTask);
        dispatcher.mapObject(Variable.class, variableTask);
        dispatcher.mapObject(ValueOf.class, valueOfTask);
        dispatcher.mapObject(ForEach.class, forEachTask);
        dispatcher.mapObject(Choose.class, chooseTask);
        dispatcher.mapObject(When.class, whenTask);
        dispatcher.mapObject(Message.class, messageTask);
        dispatcher.mapObject(CallTemplate.class, callTemplateTask);
        dispatcher.mapObject(UserFunction.class, userFunctionTask);
        dispatcher.mapObject(Sequence.class, sequenceInstructionTask);
        dispatcher.mapObject(Element.class, elementTask);
        dispatcher.mapObject(Attribute.class, attributeTask);

        return dispatcher;
    }

    /**
     * The walk sits between startDocument and endDocument; if it throws, the exception is wrapped
     * and endDocument is not called.
     */
    private void parse(PreparedStyleSheet ps) throws SAXException {
        DefaultDispatcher dispatcher = initDispatcher();

        startDocument();

        try {
            new PreorderWalker(ps, new XSLNavigator()).delegateTasks(dispatcher);
        } catch (Exception e) {
            throw new SAXException(e);
        }

        endDocument();
    }

    public String toXPath(Expression expression) {
        return SaxonCompleteStringConvertor.getInstance().toString(expression);
    }

    /**
     * Shared by initDispatcher and the private parse; it is created once per reader and filled on
     * each parse.
     */
    protected DefaultDispatcher dispatcher = new DefaultDispatcher();

    /**
     * Handles the stylesheet root: declares extra namespace prefixes, opens xsl:transform with a
     * version attribute, emits an xsl:output element when output properties exist, and closes
     * xsl:transform in end after all children are walked.
     */
    PreorderWalker.NodeTask executableTask = new PreorderWalker.NodeTask() {
        // Prefix-to-URI pairs treated as already known; a prefix found in the name pool is
        // declared only when its URI differs from the entry here, so a prefix missing from this
        // table is always declared.
        HashMap defaults = new HashMap();
        {
            defaults.put("xml", "http://www.w3.org/XML/1998/namespace");
            defaults.put("xsl", "http://www.w3.org/1999/XSL/Transform");
            defaults.put("saxon", "http://saxon.sf.net/");
            defaults.put("xdt", "http://www.w3.org/2003/11/xpath-datatypes");
            defaults.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            defaults.put("func", "http://exslt.org/functions");
            defaults.put("fn", "http://www.w3.org/2003/11/xpath-functions");
        }
        public boolean start(Object object, List stack) throws Exception {
            Executable executable = (Executable) object;

            /*
             * Dump any extra prefixes.
             */
            NamePool pool = executable.getConfiguration().getTargetNamePool();
            // Reads the name pool's internal arrays: uris[i] is a namespace URI and prefixes[i] a
            // whitespace-separated list of its prefixes. The loop skips slot 0 and stops at the
            // first null URI. For example, uris[i] equal to the XSL namespace with prefixes[i] of
            // "xsl" is skipped, while a prefix "my" bound to any URI is declared.
            String[] uris = (String[])SaxonUtil.field(pool, "uris");
            String[] prefixes = (String[])SaxonUtil.field(pool, "prefixesForUri");
            for(int i = 1; i < uris.length && uris[i] != null; i++) {
                StringTokenizer st = new StringTokenizer(prefixes[i]);
                while(st.hasMoreTokens()) {
                    String p = st.nextToken();
                    if(!uris[i].equals(defaults.get(p))) {
                        declarePrefix(p, uris[i]);
                    }
                }
            }

            // Attributes must be queued before startElement, because startElement consumes the
            // pending attributes.
            addAttribute("version", Version.getXSLVersionString());
            startElement("http://www.w3.org/1999/XSL/Transform", "transform");

            /*
             * Fix the output, if any.
             */
            Properties properties = executable.getDefaultOutputProperties();
            // The xsl:output element is emitted only when at least one default output property
            // exists; each property name becomes one attribute through addClarkAttribute, and the
            // element is closed at once since it has no children.
            if(properties.size() != 0) {
                for(Enumeration props = properties.propertyNames();props.hasMoreElements();) {
                    String name = (String)props.nextElement();
                    addClarkAttribute(name, properties.getProperty(name));
                }
                startElement("http://www.w3.org/1999/XSL/Transform", "output");
                endElement();
            }
            // Returning true lets the walker descend into the modes, rules and templates below the
            // executable.
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits no element of its own: it only queues mode and match attributes, which the Template
     * handler's startElement then picks up. The entry two from the top of the walker stack must be
     * a Mode, or the cast fails.
     */
    PreorderWalker.NodeTask ruleTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            // this is housed in mode
            String name = ((Mode) stack.get(stack.size() - 2)).getModeName();
            // The "#default" mode is left implicit, so only named modes produce a mode attribute.
            if (!name.equals("#default"))
                addAttribute("mode", name);

            // The match text is the toString of the rule's private pattern field, not an XPath
            // rendering through toXPath.
            addAttribute("match", SaxonUtil.field(object, "pattern").toString());
            return true;
        }

        public void end(Object object, List stack) throws Exception {
        }
    };

    /**
     * Opens xsl:template; a name attribute is added only when SaxonUtil reports one, and any mode
     * and match attributes queued by ruleTask land on the same element.
     */
    PreorderWalker.NodeTask templateTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            String name = SaxonUtil.getTemplateName((Template) object);
            if (name != null)
                addAttribute("name", name);

            startElement("http://www.w3.org/1999/XSL/Transform", "template");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Rebuilds a literal result element: the private nameCode is turned into a display name
     * through the default name pool, for example "p:item", then the namespace support resolves it
     * into a Clark name, which is split into URI and local name for startElement.
     */
    PreorderWalker.NodeTask fixedElementTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            FixedElement element = (FixedElement) object;
            String name = NamePool.getDefaultNamePool().getDisplayName(((Integer)SaxonUtil.field(element, "nameCode")).intValue());
            String clark = getNamespaceSupport().getClarkName(name);
            String[] names = ClarkName.getParts(clark);
            startElement(names[0], names[1]);
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:attribute with its display name; a select attribute is written only when the
     * instruction has no children and its select field is set, so content is either a select or
     * child instructions.
     */
    PreorderWalker.NodeTask fixedAttributeTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            FixedAttribute attribute = (FixedAttribute) object;
            String name = NamePool.getDefaultNamePool().getDisplayName(((Integer)SaxonUtil.field(attribute, "nameCode")).intValue());
            addAttribute("name", name);
            if (attribute.getChildren() == null && ((Expression)SaxonUtil.field(attribute, "select")) != null) {
                addAttribute("select", toXPath(((Expression)SaxonUtil.field(attribute, "select"))));
            }

            startElement("http://www.w3.org/1999/XSL/Transform", "attribute");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:text, adding separator when that field is set and disable-output-escaping when the
     * DISABLE_ESCAPING bit is on in the options field.
     */
    PreorderWalker.NodeTask textTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            Text text = (Text) object;
            if (((Expression)SaxonUtil.field(text, "separator")) != null) {
                addAttribute("separator", toXPath(((Expression)SaxonUtil.field(text, "separator"))));
            }
            if ((((Integer)SaxonUtil.field(text, "options")).intValue() & ReceiverOptions.DISABLE_ESCAPING) != 0) {
                addAttribute("disable-output-escaping", "yes");
            }
            startElement("http://www.w3.org/1999/XSL/Transform", "text");
            // now text
            /**
             * @todo even if text does not result in string
             * temporarily 'text' tag is given, though
             * that will make it not exactly same as the
             * input document.
             */
            String xpath = XPathCompleteStringConvertor.getInstance().toString(
                    SaxonUtil.field(text, "select"));
            // The select renders as a quoted string literal, so the first and last characters are
            // removed and doubled apostrophes collapsed: 'it''s' becomes it's. A select shorter
            // than two characters would make substring throw.
            xpath = StringUtil.replaceString(xpath.substring(1, xpath.length() - 1), "''", "'");
            addText(xpath);
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:value-of with select and an optional separator attribute.
     */
    PreorderWalker.NodeTask valueOfTask = new PreorderWalker.NodeTask() {
        // todo: check valueOf
        public boolean start(Object object, List stack) throws Exception {
            ValueOf valueOf = (ValueOf) object;
            String xpath = toXPath(((Expression)SaxonUtil.field(valueOf, "select")));
            // A trailing "[1]" is cut from the rendered select, so "title[1]" is written as
            // "title"; only the exact suffix at the very end is removed.
            if(xpath.endsWith("[1]")){
                xpath = xpath.substring(0, xpath.length() - "[1]".length());
            }
            addAttribute("select", xpath);
            if (((Expression)SaxonUtil.field(valueOf, "separator")) != null) {
                addAttribute("separator", toXPath(((Expression)SaxonUtil.field(valueOf, "separator"))));
            }
            startElement("http://www.w3.org/1999/XSL/Transform", "value-of");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:param: select only when present, then as from the required type's toString and the
     * variable name.
     */
    PreorderWalker.NodeTask paramTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            Param param = (Param) object;
            Expression expr = param.getSelectExpression();
            if (expr != null) {
                addAttribute("select", toXPath(expr));
            }

            addAttribute("as", param.getRequiredType().toString());
            addAttribute("name", param.getVariableName());
            startElement("http://www.w3.org/1999/XSL/Transform", "param");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:with-param; the name is looked up in the default name pool from the variable
     * fingerprint, not read as a string.
     */
    PreorderWalker.NodeTask withParamTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            WithParam param = (WithParam) object;
            Expression expr = param.getSelectExpression();
            if (expr != null) {
                addAttribute("select", toXPath(expr));
            }

            NamePool pool = NamePool.getDefaultNamePool();
            String name = pool.getDisplayName(param.getVariableFingerprint());
            addAttribute("name", name);
            startElement("http://www.w3.org/1999/XSL/Transform", "with-param");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }

    };

    /**
     * Same attributes as the param handler, but the element's local name comes from
     * getInstructionName, so the emitted tag follows whatever the instruction reports.
     */
    PreorderWalker.NodeTask variableTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            Variable variable = (Variable) object;
            Expression expr = variable.getSelectExpression();
            if (expr != null) {
                addAttribute("select", toXPath(expr));
            }

            addAttribute("as", variable.getRequiredType().toString());
            addAttribute("name", variable.getVariableName());
            startElement("http://www.w3.org/1999/XSL/Transform", variable.getInstructionName());
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }

    };

    /**
     * Emits xsl:for-each. When the select is a SortExpression, the outer select attribute uses the
     * expression it wraps, and each sort key becomes an xsl:sort child written right after
     * for-each opens, before the walker reaches the body.
     */
    PreorderWalker.NodeTask forEachTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            ForEach forEach = (ForEach) object;
            Expression select = ((Expression)SaxonUtil.field(forEach, "select"));
            // Writes the raw select expression to standard error on every for-each visited.
            System.err.println("foreach select:" + select);

            if (select instanceof SortExpression) {
                addAttribute("select", toXPath(((Expression)SaxonUtil.field(select, "select"))));
            } else {
                addAttribute("select", toXPath(select));
            }
            startElement("http://www.w3.org/1999/XSL/Transform", "for-each");

            if (select instanceof SortExpression) {
                SortKeyDefinition sKeys[] =
                        (SortKeyDefinition[]) SaxonUtil.field(select, "sortKeys");
                for (int i = 0; i < sKeys.length; i++) {
                    SortKeyDefinition sort = sKeys[i];
                    // For each key: select comes from the sort key expression and order from a
                    // private field that must hold a StringValue, or the cast fails.
                    addAttribute("select", toXPath(sort.getSortKey()));
                    addAttribute("order", ((StringValue) SaxonUtil.field(sort, "order")).getStringValue());

                    // data-type is written only when that field holds a literal StringValue; any
                    // other expression there produces no attribute.
                    if (SaxonUtil.field(sort, "dataTypeExpression") instanceof StringValue) {
                        addAttribute("data-type",
                                ((StringValue) SaxonUtil.field(sort, "dataTypeExpression")).getStringValue());

                    }
                    startElement("http://www.w3.org/1999/XSL/Transform", "sort");
                    endElement(); // sort
                }
            }

            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:choose with no attributes; its branches are handled by whenTask as the walker
     * descends.
     */
    PreorderWalker.NodeTask chooseTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            startElement("http://www.w3.org/1999/XSL/Transform", "choose");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }

    };

    PreorderWalker.NodeTask whenTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            When when = (When) object;
            // The test is read from the public test field and rendered by SaxonUtil.toXPath, not
            // by this class's toXPath.
            addAttribute("test", SaxonUtil.toXPath(when.test));
            startElement("http://www.w3.org/1999/XSL/Transform", "when");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:message; terminate is written when its field is set, and that value must be a
     * StringValue or the cast fails.
     */
    PreorderWalker.NodeTask messageTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            Message m = (Message) object;

            if (SaxonUtil.field(m, "terminate") != null) {
                addAttribute("terminate", ((StringValue) SaxonUtil.field(m, "terminate")).getStringValue());
            }

            if (SaxonUtil.field(m, "select") != null)
                addAttribute("select", toXPath(((Expression)SaxonUtil.field(m, "select"))));

            startElement("http://www.w3.org/1999/XSL/Transform", "message");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    PreorderWalker.NodeTask callTemplateTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            // The called template's name comes from the instruction's template field through
            // SaxonUtil.getTemplateName.
            String name = SaxonUtil.getTemplateName((Template) SaxonUtil.field(object, "template"));

            addAttribute("name", name);
            startElement("http://www.w3.org/1999/XSL/Transform", "call-template");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }

    };

    /**
     * Emits xsl:param for a function parameter with only as and name, since no select expression
     * is read.
     */
    PreorderWalker.NodeTask userFunctionParameterTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            UserFunctionParameter param = (UserFunctionParameter) object;
            addAttribute("as", param.getRequiredType().toString());
            addAttribute("name", param.getVariableName());
            startElement("http://www.w3.org/1999/XSL/Transform", "param");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Emits xsl:function named by getFunctionName; children follow through the walk.
     */
    PreorderWalker.NodeTask userFunctionTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            UserFunction function = (UserFunction) object;

            addAttribute("name", function.getFunctionName());

            startElement("http://www.w3.org/1999/XSL/Transform", "function");

            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * A sequence instruction becomes xsl:sequence only when it has a select expression; without
     * one no element is opened, and its children are emitted directly inside the parent element.
     */
    PreorderWalker.NodeTask sequenceInstructionTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            Sequence eType = (Sequence) object;
            if (eType.getSelectExpression() != null) {
                addAttribute("select", toXPath(eType.getSelectExpression()));
                startElement("http://www.w3.org/1999/XSL/Transform", "sequence");
            }
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            Sequence eType = (Sequence) object;
            // Repeats the same test as start so endElement runs only when start opened an element,
            // keeping starts and ends paired.
            if (eType.getSelectExpression() != null) {
                endElement();
            }
        }
    };

    PreorderWalker.NodeTask elementTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            Element e = (Element) object;
            // The name expression is wrapped in braces as an attribute value template; an
            // expression rendering as concat('a','b') becomes the name {concat('a','b')}.
            addAttribute("name", '{' + toXPath(((Expression)SaxonUtil.field(e, "elementName"))) + '}');
            startElement("http://www.w3.org/1999/XSL/Transform", "element");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    PreorderWalker.NodeTask attributeTask = new PreorderWalker.NodeTask() {
        public boolean start(Object object, List stack) throws Exception {
            Attribute a = (Attribute) object;
            // Same braces form as elementTask for the attribute name, plus a select attribute when
            // that field is set.
            addAttribute("name", '{' + toXPath(((Expression)SaxonUtil.field(a, "attributeName"))) + '}');
            if (SaxonUtil.field(a, "select") != null)
                addAttribute("select", toXPath(((Expression)SaxonUtil.field(a, "select"))));

            startElement("http://www.w3.org/1999/XSL/Transform", "attribute");
            return true;
        }

        public void end(Object object, List stack) throws Exception {
            endElement();
        }
    };

    /**
     * Runs the reader as the source of an identity transform: args[0] is a stylesheet file path
     * turned into a URL system ID, and the rebuilt stylesheet is written with indentation of four
     * spaces to a fixed output file.
     */
    public static void main(String args[]) throws Exception {
        SaxonXMLReader reader = new SaxonXMLReader();
        SAXSource source = new SAXSource(reader, new InputSource(new File(args[0]).toURL().toString()));
        StreamResult result = new StreamResult(new FileOutputStream("c:/output.xsl"));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        t.transform(source, result);
    }
}
