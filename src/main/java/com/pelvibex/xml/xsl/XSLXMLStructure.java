/*
 * Wraps a compiled Saxon stylesheet as a mapping structure: it sets up the navigators, filters,
 * string and Clark-name convertors and namespace support that the base class uses to browse and
 * map the stylesheet tree. Each constructor ends in the PreparedStyleSheet one, which builds all
 * of this state from the model. The writeTo methods serialize the model through SaxonXMLReader and
 * an identity transformer, and one of them adds a comment in front of a chosen node.
 * createStaticContext builds an XPath context for an expression at a given tree path, declaring
 * the variables found below that path so references to them can compile.
 */
package com.pelvibex.xml.xsl;

import com.pelvibex.tree.dispatcher.DefaultDispatcher;
import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.filter.InstanceFilter;
import com.pelvibex.tree.filter.TreePathUnwrapFilter;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.XMLStructure;
import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.mapper.XMLMappingStructure;
import com.pelvibex.xml.saxon.SaxonUtil;
import com.pelvibex.xml.saxon.SaxonXMLReader;
import com.pelvibex.xml.transform.TransformerUtil;
import com.pelvibex.xml.xpath.XStandaloneContext;
import com.pelvibex.xml.xsl.infoset.XSLClarkNameConvertor;
import com.pelvibex.xml.xsl.infoset.XSLXMLInfoSet;
import com.pelvibex.xml.xsl.mapper.XSLExecutionNavigator;
import com.pelvibex.xml.xsl.mapper.XSLInputNavigator;
import com.pelvibex.xml.xsl.mapper.XSLOutputNavigator;

import net.sf.saxon.Configuration;
import net.sf.saxon.PreparedStyleSheet;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FunctionCall;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.instruct.Executable;
import net.sf.saxon.instruct.FixedAttribute;
import net.sf.saxon.instruct.FixedElement;
import net.sf.saxon.instruct.Variable;
import net.sf.saxon.trans.RuleManager;
import net.sf.saxon.xpath.XPathException;

import java.io.Reader;
import java.io.Writer;
import java.util.List;

import javax.swing.tree.TreePath;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

public class XSLXMLStructure extends XMLMappingStructure {
    /**
     * Rejects literal result elements and attributes, the executable root and the rule manager,
     * and accepts every other node.
     */
    Filter xslFilter=new Filter() {
        public boolean accept(Object object) {
            return (!(object instanceof FixedElement))&&(!(object instanceof FixedAttribute))&&(!(object instanceof Executable))&&(!(object instanceof RuleManager));
        }
    };
    /**
     * Index 0 is the display string convertor and index 1 the Clark-name convertor; the
     * constructor assigns them to the matching fields.
     */
    StringConvertor[] convertors={new XSLStringConvertor(),XSLClarkNameConvertor.getInstance()};

    public XSLXMLStructure(String systemID) throws TransformerConfigurationException {
        this(XSLUtil.readXSL(systemID));
        // The delegating constructor call must come first, so systemID is set only after the model
        // is built; the Reader constructor leaves it unset.
        this.systemID=systemID;
    }

    public XSLXMLStructure(Reader reader) throws TransformerConfigurationException {
        this(XSLUtil.readXSL(reader));
    }
    public XSLXMLStructure(PreparedStyleSheet model) {
        this.model=model;
        navigators=new Navigator[]{new XSLNavigator()};
        // Index 0 is the stylesheet filter, index 1 is null and index 2 is the info set;
        // applyFilter(1) selects the null entry.
        filters=new Filter[]{xslFilter,null,XSLXMLInfoSet.XML_INFO_SET};
        applyFilter(1);
        stringConvertor=convertors[0];
        infoset=XSLXMLInfoSet.XML_INFO_SET;
        // Namespace support is built from the stylesheet's target name pool.
        nsSupport=SaxonUtil.createNamespaceSupport(model.getTargetNamePool());
        clarkNameConvertor=convertors[1];
    }
    public Navigator createInputMapNavigator(final XMLStructure inputXMLStructure) {
        return new XSLInputNavigator(inputXMLStructure);
    }
    public Navigator createOutputMapNavigator(final XMLStructure outputXMLStructure) {
        return new XSLOutputNavigator(outputXMLStructure);
    }
    public void writeTo(Writer writer) throws Exception {
        SaxonXMLReader reader=new SaxonXMLReader();
        SAXSource source=new SAXSource(reader,new ObjectInputSource(model));
        StreamResult result=new StreamResult(writer);
        Transformer transformer=TransformerUtil.createTransformer(null,true,false);
        transformer.transform(source,result);
    }
    public void writeTo(Writer writer,final Object node, final String comment) throws Exception {
        // The dispatcher is changed only for the class that the chosen node dispatches to; that
        // class's task is wrapped so start writes the comment just before the node's own events.
        // SneakyThrows lets checked exceptions pass out of initDispatcher.
        SaxonXMLReader xmlReader=new SaxonXMLReader(){
            @SneakyThrows
            protected DefaultDispatcher initDispatcher(){
                DefaultDispatcher dispatcher=super.initDispatcher();
                final Class dispatchClass=dispatcher.dispatchClass(node);
                final PreorderWalker.NodeTask task=(PreorderWalker.NodeTask)dispatcher.dispatcherFor(dispatchClass);
                dispatcher.mapObject(dispatchClass,new PreorderWalker.NodeTask() {
                    public boolean start(Object object,List parents)
                        throws Exception {
                        // The test is by identity, so other objects of the same class, even equal
                        // ones, get no comment.
                        if(object==node)
                            comment(comment);
                        return task.start(object,parents);
                    }
                    public void end(Object object,List parents)
                           throws Exception {
                        task.end(object,parents);
                    }
                });
                return dispatcher;
            }
        };
        SAXSource source=new SAXSource(xmlReader,new ObjectInputSource(model));
        StreamResult result=new StreamResult(writer);
        Transformer transformer=TransformerUtil.createTransformer(null,true,false);
        transformer.transform(source,result);
    }
    public Navigator getInfoSetNavigator() {
        return navigators[0];
    }
    @SneakyThrows
    public StaticContext createStaticContext(TreePath inputChoosePath) {
        // The first path component must be the PreparedStyleSheet, whose target name pool provides
        // the namespace bindings; any other root type throws a ClassCastException.
        XNamespaceSupport support=SaxonUtil.createNamespaceSupport(((PreparedStyleSheet)inputChoosePath.getPathComponent(0)).getTargetNamePool());

        XStandaloneContext context=new XStandaloneContext(new Configuration()) {
            public Expression bindFunction(String functionName,Expression[] arguements)
                        throws XPathException {
                // Unprefixed names such as concat are tried as built-in system functions first;
                // prefixed names, and unprefixed ones with no system function, go to the inherited
                // binding.
                if (functionName.indexOf(":") < 0) {
                                    FunctionCall fc = SystemFunction.makeSystemFunction(functionName);
                                    if (fc != null) {
                                        fc.setArguments(arguements);
                                        return fc;
                                    }
                }
                return super.bindFunction(functionName,arguements);
            }
        };

        // Walks the children of the given path through the execution navigator, keeping only
        // Variable nodes, and the unwrap filter tests the last component of each TreePath.
        Filter filter=new TreePathUnwrapFilter(new InstanceFilter(Variable.class));
        Visitor visitor=new FilterVisitor(XSLExecutionNavigator.getInstance().children(inputChoosePath),filter);
        try {
            TreePath path=null;
            while((path=(TreePath)visitor.next())!=null) {
                Variable v=(Variable)path.getLastPathComponent();
                // Each variable is declared by name with a null value, only so that expressions
                // referring to it compile in this context.
                context.declareVariable(v.getVariableName(),null);
            }
        } catch(XPathException exception) {
            throw new RuntimeException("this should never happen",exception);
        }
        // The namespace bindings collected above are added to the context before it is returned.
        return SaxonUtil.addToStandaloneContext(context,support);
    }
    /**
     * Prints each path component, converted to text and followed by a comma, on one line of
     * standard error.
     */
    public void printPath(TreePath path) {
            int count = path.getPathCount();
            StringConvertor convertor = new XSLStringConvertor();
            for (int i = 0; i < count; ++i) {
                            Object node = path.getPathComponent(i);
                            System.err.print(convertor.toString(node) + ", ");
                        }
            System.err.println();
    }
}
