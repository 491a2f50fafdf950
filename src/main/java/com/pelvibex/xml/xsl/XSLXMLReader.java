/*
 * Rebuilds an XSLT document as SAX events from a compiled Saxon stylesheet, so that a stylesheet
 * given by system id or already compiled can be fed into a standard transformer. Parsing builds a
 * dispatcher that maps Saxon node classes to NodeTask handlers, then a preorder walk over the
 * stylesheet tree calls each handler's start and end. Most handlers add attributes first and then
 * start the element those attributes belong to, and close it in end. The Mode handler stores the
 * current mode name in a field that the rule handler reads afterwards, so a mode must be walked
 * before its rules.
 */
package com.pelvibex.xml.xsl;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.util.StringUtil;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.Namespaces;
import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.sax.AbstractXMLReader;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.xpath.XPathCompleteStringConvertor;

import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.Version;
import net.sf.saxon.event.ReceiverOptions;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.instruct.CallTemplate;
import net.sf.saxon.instruct.Choose;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.ForEach;
import net.sf.saxon.instruct.Instruction;
import net.sf.saxon.instruct.Param;
import net.sf.saxon.instruct.Template;
import net.sf.saxon.instruct.Text;
import net.sf.saxon.instruct.ValueOf;
import net.sf.saxon.instruct.Variable;
import net.sf.saxon.instruct.WithParam;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.trans.Mode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XSLXMLReader extends AbstractXMLReader implements Namespaces {
    /**
     * An ObjectInputSource carries an already compiled stylesheet, which is walked directly; any
     * other source is read and compiled from its system id. The model is cast to
     * PreparedStyleSheet, so a different model type fails with a ClassCastException.
     */
    public void parse(InputSource input) throws IOException, SAXException {
        if (input instanceof ObjectInputSource) {
            Object model = ((ObjectInputSource)input).getModel();
            parse((PreparedStyleSheet)model);
        } else {
            parse(input.getSystemId());
        }
    }
    public void parse(String systemID) throws IOException, SAXException {
        try {
            parse(XSLUtil.readXSL(systemID));
        } catch(TransformerConfigurationException exception) {
            throw new SAXException(exception);
        }
    }
    private void parse(PreparedStyleSheet model) throws SAXException {
        DefaultDispatcher dispatcher=new DefaultDispatcher();
        // Node types with no mapping below fall back to this default task and add no output of
        // their own.
        dispatcher.setDefaultTask(PreorderWalker.CONTINUE_NODE_TASK);
        dispatcher.mapObject(Executable.class,executableTask);
        dispatcher.mapObject(Mode.class,modeTask);
        dispatcher.mapObject(SaxonUtil.RULE,ruleTask);
        dispatcher.mapObject(Template.class,templateTask);
        dispatcher.mapObject(FixedElement.class,fixedElementTask);
        dispatcher.mapObject(FixedAttribute.class,fixedAttributeTask);
        dispatcher.mapObject(ValueOf.class,valueOfTask);
        dispatcher.mapObject(Text.class,textTask);
        dispatcher.mapObject(Param.class,paramTask);
        dispatcher.mapObject(WithParam.class,withParamTask);
        dispatcher.mapObject(Variable.class,variableTask);
        dispatcher.mapObject(Choose.class,chooseTask);
        dispatcher.mapObject(ForEach.class,forEachTask);
        dispatcher.mapObject(CallTemplate.class,callTemplateTask);
        // The whole walk is bracketed by one startDocument and endDocument pair; if the walk
        // throws, the exception is wrapped and endDocument is not reached.
        startDocument();
        try {
            new PreorderWalker(model,new XSLNavigator()).delegateTasks(dispatcher);
        } catch(Exception exception) {
            throw new SAXException(exception);
        }
        endDocument();
    }
    public String getClarkName(Instruction insn,int namecode){
System.err.println("xxx");
return "fdfd";
    }
    /**
     * Splits a Clark-notation name such as {uri}local into its namespace and local-name parts for
     * the three-argument addAttribute.
     */
    public void addClarkAttribute(String clarkName,
                                  String value)
                           throws SAXException {
        String[] parts=ClarkName.getParts(clarkName);
        addAttribute(parts[0],parts[1],value);
    }
    /**
     * Turns a compiled Saxon expression back into XPath source text through the shared singleton
     * convertor.
     */
    public String toXPath(Expression path) {
        return XPathCompleteStringConvertor.getInstance().toString(path);
    }
    /**
     * Opens the root xsl:transform element with a version attribute taken from the Saxon version;
     * the element is closed in end, after all children are walked.
     */
    PreorderWalker.NodeTask executableTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            Executable e=(Executable)object;
            addAttribute("version",Version.getXSLVersionString());
            startElement("http://www.w3.org/1999/XSL/Transform","transform");
            // Each default output property becomes an attribute of an empty xsl:output element
            // that is started and ended at once; with no properties, xsl:output is left out
            // entirely.
            Properties props=e.getDefaultOutputProperties();
            if(props.size()==0)
                return true;
            Enumeration keys=props.propertyNames();
            while (keys.hasMoreElements()) {
                String clarkName=(String)keys.nextElement();
                addClarkAttribute(clarkName,
                                  props.getProperty(clarkName));
            }
            startElement("http://www.w3.org/1999/XSL/Transform","output");
            endElement();
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    /**
     * Shared between modeTask, which writes it, and ruleTask, which reads it; it stays null until
     * the first Mode is visited.
     */
    private String modeName=null;
    PreorderWalker.NodeTask modeTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            Mode mode=(Mode)object;
            modeName=mode.getModeName();
            System.err.println("modename:"+modeName);
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
        }
    };
    PreorderWalker.NodeTask ruleTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            // A rule reached before any Mode finds modeName null and throws a NullPointerException
            // here. The default mode is written with no mode attribute.
            if(!modeName.equals("#default"))
                addAttribute("mode",modeName);
            // Mode and match add attributes but start no element, so they are meant to attach to
            // the next element started, the xsl:template that templateTask emits for the rule's
            // template.
            addAttribute("match",SaxonUtil.field(object,"pattern").toString());
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
        }
    };
    PreorderWalker.NodeTask templateTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            Template t=(Template)object;
            // Unnamed templates have no entry in the name table, so they get no name attribute.
            String name=getTemplateName(t);
            if(name!=null)
                addAttribute("name",name);
            startElement("http://www.w3.org/1999/XSL/Transform","template");
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask fixedElementTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            FixedElement e=(FixedElement)object;
            // The element's name code is resolved through the default name pool to its display
            // name, so a literal result element is written as itself rather than as xsl:element.
            String name=NamePool.getDefaultNamePool().getDisplayName(((Integer)SaxonUtil.field(e,"nameCode")).intValue());
            startElement(name);
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask valueOfTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            ValueOf v=(ValueOf)object;
            addAttribute("select",toXPath(((Expression)SaxonUtil.field(v,"select"))));
            // The separator is optional and is written only when the compiled instruction has one.
            if(((Expression)SaxonUtil.field(v,"separator"))!=null)
                addAttribute("separator",toXPath(((Expression)SaxonUtil.field(v,"separator"))));

            startElement("http://www.w3.org/1999/XSL/Transform","value-of");
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask textTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            Text v=(Text)object;
            if(((Expression)SaxonUtil.field(v,"separator"))!=null)
                addAttribute("separator",toXPath(((Expression)SaxonUtil.field(v,"separator"))));
            // The options value is a bit set; disable-output-escaping is written only when the
            // DISABLE_ESCAPING bit is set.
            if((((Integer)SaxonUtil.field(v,"options")).intValue() & ReceiverOptions.DISABLE_ESCAPING)!=0)
                addAttribute("disable-output-escaping","yes");
            startElement("http://www.w3.org/1999/XSL/Transform","text");
            // the select is a quoted string literal: strip the quotes and undouble apostrophes
            String s= XPathCompleteStringConvertor.getInstance().toString(SaxonUtil.field(v,"select"));
// For the literal 'a''b' the substring gives a''b and the replace gives a'b; the select text must
// be at least two characters long or substring throws.
s=s.substring(1,s.length()-1);
s=StringUtil.replaceString(s,"''","'");
            // The text goes inside the xsl:text element, which is why it follows startElement.
            addText(s);
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask fixedAttributeTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            FixedAttribute fa=(FixedAttribute)object;
            // A fixed attribute is written as an xsl:attribute element whose name attribute is the
            // name code resolved through the default name pool.
            String name=NamePool.getDefaultNamePool().getDisplayName(((Integer)SaxonUtil.field(fa,"nameCode")).intValue());
            addAttribute("name",name);
            startElement("http://www.w3.org/1999/XSL/Transform","attribute");
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask paramTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            Param p=(Param)object;
            Expression e=p.getSelectExpression();
            if(e!=null)
                addAttribute("select",toXPath(e));
            String prefix="";
            String s=p.getRequiredType().getPrimaryType().toString();

            int r=s.indexOf(':');
            if(r!=-1) {}
            // The as attribute comes from the required type's full string form.
            addAttribute("as",p.getRequiredType().toString());
            addAttribute("name",p.getVariableName());
            startElement("http://www.w3.org/1999/XSL/Transform","param");
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask withParamTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            WithParam p=(WithParam)object;
            Expression e=p.getSelectExpression();
            if(e!=null)
                addAttribute("select",toXPath(e));

            // Unlike xsl:param, the with-param name is found by looking up the variable
            // fingerprint in the default name pool.
            String name=NamePool.getDefaultNamePool().getDisplayName(p.getVariableFingerprint());
            addAttribute("name",name);
            startElement("http://www.w3.org/1999/XSL/Transform","with-param");
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask variableTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            Variable p=(Variable)object;
            Expression e=p.getSelectExpression();
            if(e!=null)
                addAttribute("select",toXPath(e));

            String prefix="";
            p.getRequiredType().getPrimaryType().toString();
            addAttribute("as",p.getRequiredType().toString());
            addAttribute("name",p.getVariableName());
            // The element's local name comes from the instruction itself rather than a fixed
            // string.
            startElement("http://www.w3.org/1999/XSL/Transform",p.getInstructionName());
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask chooseTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            Choose c=(Choose)object;
            // The local name is taken from the instruction, as in variableTask.
            startElement("http://www.w3.org/1999/XSL/Transform",c.getInstructionName());
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    PreorderWalker.NodeTask forEachTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            ForEach p=(ForEach)object;
            addAttribute("select",toXPath(((Expression)SaxonUtil.field(p,"select"))));

            startElement("http://www.w3.org/1999/XSL/Transform","for-each");
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    /**
     * Returns the name recorded for the template in the XSLUtil name table, or null when the
     * template has no entry.
     */
    public String getTemplateName(Template template) {
        return (String)XSLUtil.TEMPLATE_NAMES.get(template);
    }
    PreorderWalker.NodeTask callTemplateTask=new PreorderWalker.NodeTask() {
        public boolean start(Object object,List parents)
                      throws Exception {
            CallTemplate p=(CallTemplate)object;
            // The called template is read from the instruction's template field and named through
            // the same table; a miss leaves out the name attribute.
            Template t=(Template)SaxonUtil.field(p,"template");
            String name= getTemplateName(t);
            if(name!=null)
                addAttribute("name",name);
            startElement("http://www.w3.org/1999/XSL/Transform","call-template");
            return true;
        }
        public void end(Object object,List parents)
                 throws Exception {
            endElement();
        }
    };
    public static void main(String[] args) throws Exception {
        XMLReader reader=new XSLXMLReader();
        // The file named by the first argument is turned into a URL and wrapped with this reader,
        // so the identity transformer below pulls its SAX events from the stylesheet walk.
        Source source=new SAXSource(reader,new InputSource(new File(args[0]).toURL().toString()));
        StreamResult result=new StreamResult(new FileOutputStream("c:/output.xsl"));
        Transformer transformer=TransformerFactory.newInstance().newTransformer();
        // Output is indented by four spaces, the second setting using the Xalan-specific
        // indent-amount key.
        transformer.setOutputProperty(OutputKeys.INDENT,"yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
        transformer.transform(source,result);
    }
}
