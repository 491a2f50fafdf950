/*
 * Static helpers for working with Saxon internals, holding no state beyond constants. field()
 * reads non-public fields by reflection, and the navigator and the NamePool and function-table
 * helpers here depend on it. Other helpers copy NamePool prefixes into a namespace support or a
 * StandaloneContext, list the standard function entries sorted by name, and build help-page URLs
 * for a function entry.
 */
package com.pelvibex.xml.saxon;

import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.xpath.XStandaloneContext;
import com.pelvibex.xml.xsl.XSLUtil;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.functions.StandardFunction;
import net.sf.saxon.functions.XSLTFunction;
import net.sf.saxon.instruct.Template;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.xpath.StandaloneContext;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.xml.sax.helpers.NamespaceSupport;

public class SaxonUtil{
	/**
	 * These constants are resolved when the class loads; if a name is not found, type() throws and
	 * the class fails to initialize, so the error appears on first use of SaxonUtil.
	 */
	public static final Class RULE = type("net.sf.saxon.trans.Mode$Rule");
	public static final Class BINARY_EXPRESSION = type("net.sf.saxon.expr.BinaryExpression");
	public static final Class QUANTIFIED_EXPRESSION = type("net.sf.saxon.expr.QuantifiedExpression");

	public static Class type(String name){
		try{
			return Class.forName(name);
		}catch(ClassNotFoundException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads a field Saxon keeps without accessor.
	 * @param obj the object, or the class for a static field
	 * @param name the field name, looked up in the class and its superclasses
	 */
	public static Object field(Object obj, String name){
		// Passing a Class rather than an instance means a static field is read, with null as the
		// target.
		boolean isStatic = obj instanceof Class;
		// getDeclaredField sees only fields declared in that exact class, so the loop walks up the
		// superclasses until it finds the field.
		for(Class cls = isStatic ? (Class)obj : obj.getClass(); cls != null; cls = cls.getSuperclass()){
			try{
				Field f = cls.getDeclaredField(name);
				// Needed so that private and protected fields can be read.
				f.setAccessible(true);
				return f.get(isStatic ? null : obj);
			}catch(NoSuchFieldException e){
			}catch(IllegalAccessException e){
				throw new RuntimeException(e);
			}
		}
		// Not found in any class of the hierarchy.
		throw new IllegalArgumentException(name);
	}

	public static String getTemplateName(Template tmp){
		return (String)XSLUtil.TEMPLATE_NAMES.get(tmp);
	}

	public static String toXPath(Expression expr){
		return SaxonCompleteStringConvertor.getInstance().toString(expr);
	}
	
	public static XNamespaceSupport createNamespaceSupport(NamePool pool){
		XNamespaceSupport support = new XNamespaceSupport();
		String nss[] = (String[])field(pool, "uris");
		String prs[] = (String[])field(pool, "prefixesForUri");
		// Slot 0 is skipped, and the loop stops at the first null URI; each prefix entry is
		// whitespace-separated, so an entry holding two prefixes declares both for the same URI.
		for(int i=1;i < nss.length && nss[i] != null;i++){
			for(StringTokenizer st = new StringTokenizer(prs[i]);st.hasMoreTokens();){
				support.declarePrefix(st.nextToken(), nss[i]);
			}
		}
		return support;
	}

	public static StandaloneContext createStandaloneContext(NamespaceSupport support){
		// A fresh Configuration is created on every call.
		return addToStandaloneContext(new StandaloneContext(new Configuration()), support);
	}

	public static StandaloneContext addToStandaloneContext(StandaloneContext context, NamespaceSupport support){
		for(Enumeration _enum = support.getPrefixes(); _enum.hasMoreElements(); ){
			String prefix = (String)_enum.nextElement();
		            context.declareNamespace(prefix, support.getURI(prefix));
		}
		return context;
	}

	public static String getURI(NamePool pool, String prefix){
		String nss[] = (String[])field(pool, "uris");
		String prs[] = (String[])field(pool, "prefixesForUri");
		// Scanning from the highest index down means that when a prefix appears under several
		// URIs, the highest-index URI is returned; unlike createNamespaceSupport, slot 0 is
		// included and null slots are skipped rather than ending the scan.
		for(int i=nss.length-1; i >= 0; i--){
			if(nss[i] != null){
				for(StringTokenizer st = new StringTokenizer(prs[i]); st.hasMoreTokens();){
					if(st.nextToken().equals(prefix))
						return nss[i];
				}
			}
		}
		return null;
	}
	public static StandardFunction.Entry[] getStandardFunctions(){
		return getFunctions(null);
	 }
	 public static StandardFunction.Entry[] getFunctions(StaticContext context){
		Set functionNames = null;
		// Any other context, null included, falls back to the keys of Saxon's static function
		// table; the TreeSet makes the result sorted by name.
		if(context instanceof XStandaloneContext){
			functionNames = new TreeSet(((XStandaloneContext)context).getFunctionNames());
		}else
			functionNames = new TreeSet(((Map)field(StandardFunction.class, "functionTable")).keySet());

		StandardFunction.Entry funcs[] = new StandardFunction.Entry[functionNames.size()];
		int i=0;
		for(Iterator iter = functionNames.iterator(); iter.hasNext(); ){
			String name = (String)iter.next();
			// The same instanceof test as above picks where each entry is looked up, so names and
			// entries come from the same source.
			funcs[i++] = (context instanceof XStandaloneContext)?
				((XStandaloneContext)context).getFunction(name):
				StandardFunction.getFunction(name);
		}
		return funcs;
	 }
 
	public static String XPATH_FUNCTIONS_URL = "http://www.w3.org/TR/xpath-functions/";
	public static String SAXON_DOCUMENTATION_DIR ="http://www.saxonica.com/documentation/";

	public static URL getFunctionHelpPage(StandardFunction.Entry entry){
		return getSaxonFunctionHelpPage(entry);
	}

	public static URL getSaxonFunctionHelpPage(StandardFunction.Entry entry){
		try{
			// A name with the saxon: prefix maps to an extension page named after the part after
			// the colon, so saxon:eval gives eval.html.
			if(entry.name.startsWith("saxon:")){ 
				return new URL(SAXON_DOCUMENTATION_DIR + "extensions/functions/"+entry.name.substring(entry.name.indexOf(':')+1)+".html");
			}else if(XSLTFunction.class.isAssignableFrom(entry.implementationClass)){
				return new URL(SAXON_DOCUMENTATION_DIR +"functions/intro/xslt_"+entry.name+".html");
			}else{
				return new URL(SAXON_DOCUMENTATION_DIR +"functions/intro/fn_"+entry.name +".html");
			}
		}catch(MalformedURLException e){}
		// Reached only if building the URL threw MalformedURLException, which the catch above
		// discards.
		throw new RuntimeException("this should never happen!!");
	}
	public static URL getW3CFunctionHelpPage(StandardFunction.Entry entry){
		try{
			if(entry.name.startsWith("saxon:")){ 
				// Names with the saxon: prefix still go to the Saxon extension page; every other
				// name becomes a func- fragment on the function spec page.
				return new URL(SAXON_DOCUMENTATION_DIR + "extensions/functions/"+entry.name.substring(entry.name.indexOf(':')+1)+".html");
			}else if(XSLTFunction.class.isAssignableFrom(entry.implementationClass)){
				return new URL(XPATH_FUNCTIONS_URL+"#func-"+entry.name);
			}else{
				return new URL(XPATH_FUNCTIONS_URL+"#func-"+entry.name);
			}
		}catch(MalformedURLException e){}
		throw new RuntimeException("this should never happen!!");
	}
}
