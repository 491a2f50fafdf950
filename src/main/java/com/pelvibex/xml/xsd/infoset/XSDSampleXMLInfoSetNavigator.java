/*
 * Generates sample XML in which each choice model group yields only one randomly picked particle
 * rather than all of them. Every other dispatch is inherited unchanged. The main method is a
 * command-line entry point: it parses options, reads the XSD into an XSModel and passes it, an
 * output stream and the namespace and element options to XSDUtil.generateSampleXML.
 */
package com.pelvibex.xml.xsd.infoset;

import com.pelvibex.tree.visitor.EmptyVisitor;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.util.RandomUtil;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.pelvibex.xml.xsd.XSDUtil;

import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;

/**
 * Extends <code>XSDXMLInfoSetNavigator</code> to provide <code>Navigator</code> for
 * generating sample xml files.
 * @see XSDXMLInfoSetNavigator
 */
public class XSDSampleXMLInfoSetNavigator extends XSDXMLInfoSetNavigator
{
     /**
     * Constructs a default <code>XSDSampleXMLInfoSetNavigator</code>.
     */
    public XSDSampleXMLInfoSetNavigator(){}

    /**
     * Constructs an <code>XSDSampleXMLInfoSetNavigator</code> using the specified <code>SampleXMLOptions</code>
     * @param options <code>SampleXMLOptions</code> to be used to set the run time configuration of the generation.
     */
    public XSDSampleXMLInfoSetNavigator(SampleXMLOptions options)
    {
        super(options);
    }

    public Object dispatch(XSModelGroup xsModelGroup)
    {
        // Only choice compositors are changed here, because a choice instance holds exactly one of
        // its alternatives.
        if(xsModelGroup.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE)
        {
            XSObjectList particles = xsModelGroup.getParticles();
            if(particles.getLength() > 0)
            {
                // The bounds passed are 0 and length minus 1; for three particles they are 0 and
                // 2, so the pick always falls on a valid item index.
                return new ManytonVisitor(particles.item(RandomUtil.random(0, particles.getLength() -1)));
            }
            // A choice with no particles yields no children instead of indexing an empty list.
            return EmptyVisitor.getInstance();
        }
        // Sequence and all groups keep the inherited handling, which visits every particle.
        return super.dispatch(xsModelGroup);
    }


    public static void main(String[] args) throws Exception
       {
           // OptionBuilder holds its settings in static state, and create consumes and resets
           // them, so each group of calls must finish with its own create before the next option
           // is built.
           Options options = new Options();
           OptionBuilder.withArgName("file");
           // The xsd option is the only required one; if it is missing, parsing fails with a
           // ParseException.
           OptionBuilder.hasArg(); OptionBuilder.isRequired(true);
           OptionBuilder.withDescription( "xsd file" );
           options.addOption(OptionBuilder.create("xsd"));

           OptionBuilder.withArgName("file");
           OptionBuilder.hasArg();
           OptionBuilder.withDescription( "xml file" );
           OptionBuilder.isRequired(false);
           options.addOption(OptionBuilder.create("xml"));

           OptionBuilder.withArgName("uri");
           OptionBuilder.hasArg();
           OptionBuilder.withDescription( "target namespace" );
           OptionBuilder.isRequired(false);
           options.addOption(OptionBuilder.create("ns"));

           OptionBuilder.withArgName("name");
           OptionBuilder.hasArg();
           OptionBuilder.withDescription( "element name" );
           OptionBuilder.isRequired(false);
           options.addOption(OptionBuilder.create("elem"));


           String commandLineSyntax = "xsd2xml -xsd < file> [-xml < file>] [-ns <uri>] [-elem <name>]";
           // With no arguments, usage is printed before any parsing, so the user sees help instead
           // of a missing-option stack trace.
           if(args.length == 0)
           {
               HelpFormatter formatter = new HelpFormatter();
               formatter.printHelp( commandLineSyntax, options );
               return;
           }

           String xsdFile = null, xmlFile = null, ns = null, elementName=null;
           try
           {
               // Options that are not given return null from getOptionValue, so xml, ns and elem
               // may each be null past this point.
               CommandLine cmd = new BasicParser().parse(options, args);

               xsdFile = cmd.getOptionValue("xsd");
               xmlFile = cmd.getOptionValue("xml");
               ns = cmd.getOptionValue("ns");
               elementName = cmd.getOptionValue("elem");
           }
           catch(ParseException e)
           {
               // On a parse failure, the trace and the usage text are printed and main returns
               // without reading any file.
               e.printStackTrace();
               HelpFormatter formatter = new HelpFormatter();
               formatter.printHelp( commandLineSyntax, options );
               return;
           }

           XSModel xsModel = XSDUtil.readXSD(xsdFile);
           // Without an xml option, the sample is written to standard output.
           OutputStream out = xmlFile != null ? new FileOutputStream(xmlFile): System.out;
           // A null ns or elem is passed on as is.
           SampleXMLOptions sampleOptions = new SampleXMLOptions(ns,elementName);
           XSDUtil.generateSampleXML(xsModel, new StreamResult(out), sampleOptions);
       }
}
