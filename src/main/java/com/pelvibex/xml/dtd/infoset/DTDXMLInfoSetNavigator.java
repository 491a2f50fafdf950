/*
 * Walks a parsed DTD to build a tree of visitors that yields one randomized sample XML instance.
 * It overrides three dispatch points of DTDRecursiveNavigator: the DTD result is narrowed to the
 * chosen root element, each container's items become visitors repeated by cardinality, and
 * attribute lists are filtered at random by declaration kind. Every random choice and the root
 * element name come from the SampleXMLOptions in options. The main method parses a DTD file and
 * writes a sample document to a file or to standard output through DTDUtil.generateSampleXML.
 */
package com.pelvibex.xml.dtd.infoset;

import com.pelvibex.tree.visitor.ConcatVisitor;
import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.FilterVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.dtd.DTDRecursiveNavigator;
import com.pelvibex.xml.dtd.DTDUtil;
import com.pelvibex.xml.dtd.filter.RandomAttributeFilter;
import com.pelvibex.xml.dtd.filter.RootElementFilter;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttlist;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class DTDXMLInfoSetNavigator extends DTDRecursiveNavigator {
    /**
     * The caller's own options object is stored, so the root name that setDTD writes into it is
     * visible to the caller.
     */
    protected SampleXMLOptions options;

    public DTDXMLInfoSetNavigator(DTD dtd) {
        this(dtd, new SampleXMLOptions());
    }

    public DTDXMLInfoSetNavigator(DTD dtd,SampleXMLOptions options){
            // Must precede setDTD, which reads options.rootElementName.
            this.options = options;
        setDTD(dtd);
    }

    public void setDTD(DTD dtd){
        this.dtd = dtd;
        // Fills the root name from the DTD's rootElement only when none was chosen, so a caller's
        // choice is kept; a null DTD is stored without error.
        if(options.rootElementName == null)
            if(dtd != null && dtd.rootElement!= null)
                options.rootElementName = dtd.rootElement.getName();
    }

    public void setDTD(DTD dtd, String rootElemName){
        this.dtd = dtd;
        // Overwrites the root name unconditionally, even with null.
        options.rootElementName = rootElemName;
    }

    private int generateRepeatCount(DTDCardinal cardinal) {
        // Bounds use -1 for unbounded: NONE gives 1..1, ONEMANY 1..-1, ZEROMANY 0..-1, OPTIONAL
        // 0..1, and any other cardinal keeps 1..1; options picks the actual count.
        int lower = 1;
        int upper = 1;
        if (cardinal.equals(DTDCardinal.NONE)) {
            // if cardinality is NONE then generate one occurrence only.
            lower = 1;
            upper = 1;
        } else if(cardinal.equals(DTDCardinal.ONEMANY)) {
            lower = 1;
            upper = -1;
        } else if(cardinal.equals(DTDCardinal.ZEROMANY)) {
            lower = 0;
            upper = -1;
        } else if(cardinal.equals(DTDCardinal.OPTIONAL)) {
            lower = 0;upper = 1;
        }
        return options.generateRepeatCount(lower, upper);
    }

    public Object dispatch(DTD dtd) {
        // The name resolved here, using the searchRootElementName flag, is what RootElementFilter
        // keeps from the visitor built by the base class.
        String rootElName = DTDUtil.getElementName(dtd, options.rootElementName, options.searchRootElementName);
        return new FilterVisitor((Visitor)super.dispatch(dtd),
                                 new RootElementFilter(rootElName));
    }

    protected Object dispatch(DTDContainer container) {
        // One visitor per item, in item order, so ConcatVisitor emits children in content-model
        // order.
        Visitor visitors[] = new Visitor[container.getItemsVec().size()];
        for(int idx =0;idx<visitors.length;idx++) {
            DTDItem item = container.getItem(idx);
            // Each item draws its own count; a ZEROMANY item drawing 0 gets an EmptyVisitor, and
            // drawing 3 gets a ManytonVisitor repeating it three times.
            int repeatCount = generateRepeatCount(item.getCardinal());
            switch(repeatCount) {
                case 0:
                    visitors[idx] = new EmptyVisitor();
                    break;
                case 1:
                    visitors[idx] = new ManytonVisitor(item);
                    break;
                default:
                    visitors[idx] = new ManytonVisitor(item, repeatCount);
                           }
         }
        return new ConcatVisitor(visitors);
    }

    public Object dispatch(DTDAttlist attlist){
        // A fresh filter is built for each attribute list, with arguments in the constructor's
        // order: default, fixed, then optional.
        RandomAttributeFilter attrFilter = new RandomAttributeFilter(
                options.generateDefaultAttributes,
                options.generateFixedAttributes,
                options.generateOptionalAttributes);

        return new FilterVisitor((Visitor)super.dispatch(attlist),
                                 attrFilter);
    }

    public static void main(String[] args) throws Exception{

        Options options = new Options();

        // OptionBuilder keeps its settings in static state until create builds the option, so each
        // group of calls must end with create before the next begins.
        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(true);
        OptionBuilder.withDescription("dtd file");
        options.addOption(OptionBuilder.create("dtd"));

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("xml file");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create("xml"));

        OptionBuilder.withArgName("name");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("element name");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create("elem"));

        String cmd = "dtd2xml -dtd < file> [-xml < file>] [-elem <name>]";
        // With no arguments at all, usage is printed and nothing is parsed.
        if(args.length == 0) {
            new HelpFormatter().printHelp(cmd, options);
            return;
           }

        String dtdmFileName = null;
        String xmlmFileName = null;
        String elementName = null;

        try {
            CommandLine cl = (new BasicParser()).parse(options, args);
            dtdmFileName = cl.getOptionValue("dtd");
            xmlmFileName = cl.getOptionValue("xml");
            elementName =  cl.getOptionValue("elem");
        } catch(ParseException ex) {
            ex.printStackTrace();
            new HelpFormatter().printHelp(cmd, options);
            return;
        }

        DTDParser parser = new DTDParser(new File(dtdmFileName));
        DTD dtd = parser.parse(true);
        OutputStream stream =  null;
        // Output goes to the -xml file when given, otherwise to standard output.
        if(xmlmFileName!=null)
            stream = new FileOutputStream(xmlmFileName);
        else
            stream = System.out;

        // Without -elem the DTD's root element is used; if the DTD has none, a message is printed
        // and no output is produced.
        if(elementName == null) {
            if(dtd.rootElement == null) {
                System.err.println("Root Element is not found.");
                return;
            }
            elementName = dtd.rootElement.getName();
        }
        SampleXMLOptions sampleOptions = new SampleXMLOptions("", elementName);
        DTDUtil.generateSampleXML(dtd, new StreamResult(stream), sampleOptions);
    }
}
