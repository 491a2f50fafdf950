/*
 * Specialises XSDXMLReader so that schema locations are made relative to their parent with
 * java.net.URI, and adds a command-line tool. The tool parses -xsd and -ns, loads the schema with
 * XSDUtil.readXSD, and streams it through this reader and an identity transformer to standard
 * output.
 */
package com.pelvibex.xml.xsd;

import com.pelvibex.xml.infoset.ObjectInputSource;
import com.pelvibex.xml.transform.TransformerUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.xerces.xs.XSModel;

public class XSDXMLReader4 extends XSDXMLReader {

    /**
     * Uses URI.relativize, so a parent of file:/a/b/ and a url of file:/a/b/c.xsd gives c.xsd. A
     * parent of file:/a/b/main.xsd does not prefix the child path, so the absolute url comes back
     * unchanged.
     */
    protected String findRelativeSchemaLocation(String parentURL, String url) throws MalformedURLException {
        try {
            return new URI(parentURL).relativize(new URI(url)).toString();
        } catch (URISyntaxException e) {
            // Wraps the syntax error because the signature declares only MalformedURLException;
            // the original exception stays reachable through getCause.
            throw (MalformedURLException) new MalformedURLException().initCause(e);
        }
    }

    public static void main(String[] args) throws Exception {
        Options options = new Options();
        // OptionBuilder keeps its settings in static state, and create consumes them, so these
        // calls must stay in this order right before create.
        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("xsd file");
        OptionBuilder.isRequired(true);
        options.addOption(OptionBuilder.create("xsd"));

        OptionBuilder.withArgName("uri");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("target namespace");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create("ns"));

        String name = "serialize-xsd";
        String syntax = name + " -xsd < file>" + " [-ns <uri>]";

        // Running with no arguments prints the usage text and exits without reading anything.
        if (args.length == 0) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(syntax, options);
            return;
        }

        CommandLineParser parser = new BasicParser();

        String xsd = null;
        String ns = null;

        try {
            CommandLine line = parser.parse(options, args);

            xsd = line.getOptionValue("xsd");
            ns = line.getOptionValue("ns");

        } catch (ParseException exp) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(syntax, options);
            return;
        }

        // Null resolver and handler make createXSLoader fall back to the catalog resolver and the
        // loader's default error handling.
        XSModel xsdModel = XSDUtil.readXSD(xsd, true, null, null);

        XSDXMLReader inputReader = new XSDXMLReader4();

        // The namespace is fixed and searching is switched off only when -ns is given.
        if (ns != null) {
            inputReader.setProperty("targetNamespace", ns);
            inputReader.setFeature("searchTargetNamespace", false);
        }

        SAXSource source = new SAXSource(inputReader, new ObjectInputSource(xsdModel));
        StreamResult sink = new StreamResult(System.out);
        TransformerUtil.createTransformer(null, true, true).transform(source, sink);
    }

}
