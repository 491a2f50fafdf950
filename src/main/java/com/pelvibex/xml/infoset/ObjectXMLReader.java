/*
 * A SAX XMLReader that produces events by walking an object tree rather than parsing text.
 * parse(InputSource) unwraps the model. parse(Object) then builds a navigator filtered by the
 * infoset mapper and a preorder walker, and a dispatcher chooses a task per node type. Element
 * tasks emit the element's attributes and then startElement, and later endElement. Text tasks emit
 * characters. The walk is bracketed by startDocument and endDocument. infosetNavigator is shared
 * state set by parse and read by processAttributes.
 */
package com.pelvibex.xml.infoset;

import com.pelvibex.tree.dispatcher.Dispatcher;
import com.pelvibex.tree.navigator.Navigator;
import com.pelvibex.tree.navigator.walker.PreorderWalker;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.sax.AbstractXMLReader;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ObjectXMLReader extends AbstractXMLReader {
  protected XMLInfoSetMapper infoset;
  protected Navigator navigator;
  protected StringConvertor clarkNameConvertor;
  protected StringConvertor textConvertor;
  /**
   * When this is -1 the recursion check is off. Otherwise it is how many times the same object may
   * appear on the walk path before descent stops.
   */
  public int maximumRecursionDepth=-1;

  public ObjectXMLReader(XMLInfoSetMapper infoset, Navigator navigator, StringConvertor clarkNameConvertor, StringConvertor textConvertor) {
    this.infoset = infoset;
    this.navigator=navigator;
    this.clarkNameConvertor=clarkNameConvertor;
    this.textConvertor=textConvertor;
  }

  /**
   * Only ObjectInputSource is usable. Any other source reaches parse(String), which throws
   * UnsupportedOperationException.
   */
  public void parse(InputSource source) throws IOException, SAXException {
    if(source instanceof ObjectInputSource)
      parse(((ObjectInputSource)source).getModel());
    else
      parse(source.getSystemId());
  }

  public void parse(String systemId) throws IOException, SAXException {
      throw new UnsupportedOperationException();
  }

  /**
   * This is assigned at the start of each parse, so processAttributes works only while a walk is
   * running.
   */
  protected Navigator infosetNavigator=null;

  protected Dispatcher createDispatcher(){
      XMLInfoSetDispatcher dispatcher=new XMLInfoSetDispatcher(infoset);
      dispatcher.mapNodeType(Node.ELEMENT_NODE, elementTask);
      dispatcher.mapNodeType(Node.TEXT_NODE, textTask);
      // Attribute nodes are skipped by the walker because elementTask already emits them through
      // processAttributes. Unmapped types, such as a document node, get the continue task, so the
      // walker descends into them without emitting events.
      dispatcher.mapNodeType(Node.ATTRIBUTE_NODE, PreorderWalker.SKIP_NODE_TASK);
      dispatcher.setDefaultTask(PreorderWalker.CONTINUE_NODE_TASK);
      return dispatcher;
  }

  protected void parse(Object model) throws SAXException {
      infosetNavigator=new XMLInfoSetNavigator(navigator, infoset);

      PreorderWalker walker=new PreorderWalker(model, infosetNavigator);

      startDocument();

      try {
          // Any failure inside a task is wrapped in a SAXException, and endDocument is then not
          // reached.
          walker.delegateTasks(createDispatcher());
      }
      catch(Exception e){
          throw new SAXException(e);
      }

      endDocument();
  }

  /**
   * Attributes are processed before startElement is called for the same node.
   */
  protected PreorderWalker.NodeTask elementTask= new PreorderWalker.NodeTask(){
    public boolean start(Object node, List path) throws Exception {
        // process attributes of the node
        processAttributes(node);

        String[] parts= ClarkName.getParts(clarkNameConvertor.toString(node));

        // start the element
        startElement(parts[0], parts[1]);
        // check recursion criteria
        if(maximumRecursionDepth!=-1){
            // Occurrences are counted by object identity on the path. For example, with
            // maximumRecursionDepth 3 and the same object found 4 times, count 4 > 3 makes start
            // return false. startElement has already been emitted by then.
            int i,count=0;
            for(i=0;i<path.size();i++)
                if(path.get(i)==node)
                    count++;
            if(count>maximumRecursionDepth)
                return false;
        }

        return true;
    }

    public void end(Object node, List path) throws Exception {
      String[] parts=ClarkName.getParts(clarkNameConvertor.toString(node));
      endElement();
    }
  };

  /**
   * Text comes from the same textConvertor used for attribute values. There is nothing to do at
   * the end.
   */
  protected PreorderWalker.NodeTask textTask= new PreorderWalker.NodeTask(){
    public boolean start(Object node, List path) throws Exception {
      String text=textConvertor.toString(node);
      addText(text);
      return true;
    }

    public void end(Object node, List path) throws Exception {
    }
  };

  /**
   * This is an optional hook. When it returns non-null for a node, the default attribute output
   * for that node is skipped.
   */
  protected Dispatcher attributesHandler=null;

  public Dispatcher getAttributesHandler() {
    return attributesHandler;
  }

  public void setAttributesHandler(Dispatcher attributesHandler) {
    this.attributesHandler = attributesHandler;
  }

  protected void processAttributes(Object node) throws Exception {
    // if handler is specified, check it first
    if(attributesHandler==null||attributesHandler.dispatch(node)==null){
      // otherwise process the attribute children of the node
      Visitor visitor=new FilterVisitor(infosetNavigator.children(node), infoset.getFilter(Node.ATTRIBUTE_NODE));

      // Children are filtered with the mapper's attribute filter. If no attribute filter is
      // mapped, the reject-all filter yields no attributes. The loop stops when the visitor
      // returns null.
      Object attribute=null;
      while((attribute=visitor.next())!=null){
        processAttribute(attribute);
      }

    }
  }

  /**
   * The name comes from the Clark-name convertor, with parts[0] used as the namespace and parts[1]
   * as the local name. The value comes from textConvertor.
   */
  protected void processAttribute(Object attribute) throws Exception {
    String[] parts= ClarkName.getParts(clarkNameConvertor.toString(attribute));

    String value=textConvertor.toString(attribute);

    addAttribute(parts[0], parts[1], value);
  }
}
