/*
 * Compiles an XQuery file with Saxon, using a fresh name pool and configuration for each call.
 * main compiles the file named by its first argument, which checks that the query compiles without
 * running it.
 */
package com.pelvibex.xml.xquery;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.query.QueryProcessor;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;

import java.io.FileReader;

public class XQueryUtil {
    public static XQueryExpression readXQuery(String xquery, boolean debug) throws Exception {
        NamePool namePool = new NamePool();
        // Replaces the process-wide default name pool, so this call affects any later Saxon code
        // that relies on the default.
        NamePool.setDefaultNamePool(namePool);
        Configuration config = new Configuration();
        StaticQueryContext sqContext = new StaticQueryContext(config);

        QueryProcessor processor = new QueryProcessor(sqContext);
        // The argument is a file path read with the platform default encoding, not the query text
        // itself.
        FileReader fileReader = new FileReader(xquery);
        return processor.compileQuery(fileReader);
    }
    public static void main(String[] args) throws Exception {
        readXQuery(args[0],false);
    }

}
