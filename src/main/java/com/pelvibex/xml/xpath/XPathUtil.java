/*
 * Static helpers for XPath text and parsing. The readXPath overloads add a default Configuration
 * and then a StandaloneContext, parse with Saxon's ExpressionParser and report any parse error as
 * XPathException.Static. toStringLiteral and toString quote and unquote XPath string literals by
 * doubling the quote character. findXPath turns two tree paths into a relative XPath: it climbs
 * from one path to their shared ancestor and descends to the other.
 */
package com.pelvibex.xml.xpath;

import com.pelvibex.tree.TreePathUtil;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.XNamespaceSupport;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ExpressionParser;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathException;

import javax.swing.tree.TreePath;

import org.w3c.dom.Node;

public class XPathUtil
{
	public static final String XPATH_1_0= "http://www.w3.org/TR/1999/REC-xpath-19991116";
	public static final String XPATH_2_0= "http://www.w3.org/TR/2005/WD-xpath20-20050404/";

	public static Expression readXPath(String xpath) throws XPathException.Static
	{
		return readXPath(xpath, new Configuration());
	}

	public static Expression readXPath(String xpath, Configuration config) throws XPathException.Static
	{
		return readXPath(xpath, new StandaloneContext(config));
	}

	public static Expression readXPath(String xpath, StaticContext staticContext) throws XPathException.Static
	{
		ExpressionParser expressionParser= new ExpressionParser();
		try
		{
			return expressionParser.parse(xpath, 0, 0, staticContext);
		}
		catch (XPathException e)
		{
			// Static errors pass through as they are. Any other XPathException is wrapped, so
			// callers need to catch only one type.
			throw e instanceof XPathException.Static ? (XPathException.Static)e : new XPathException.Static(e.getMessage(), e);
		}
	}

	/**
	 * Example: ("it's", '\'') gives 'it''s'.
	 */
	public static String toStringLiteral(String s, char quoteCh)
	{
		String quoteStr= String.valueOf(quoteCh);
		return quoteCh+s.replaceAll(quoteStr, quoteStr+quoteStr)+quoteCh;
	}

	/**
	 * Inverse of toStringLiteral. The first character is taken as the quote, both ends are dropped
	 * and doubled quotes are made single, so 'it''s' gives it's. s must be at least two characters
	 * long, otherwise charAt or substring throws.
	 */
	public static String toString(String s)
	{
		String quoteStr= String.valueOf(s.charAt(0));
		return s.substring(1, s.length()-1).replaceAll(quoteStr+quoteStr, quoteStr);
	}

	/**
	 * Builds a relative XPath leading from the node at {@code from} to the node at {@code to}
	 * through their shared ancestor.
	 * @param from - path of the start node
	 * @param to - path of the target node
	 * @param sc - gives the node type of each path component
	 * @return the relative XPath, or null if the paths share no ancestor.
	 */
	public static String findXPath(TreePath from, TreePath to, XMLInfoSetMapper sc, StringConvertor stringConvertor, XNamespaceSupport xnss)
	{
		TreePath parent= TreePathUtil.getSharedAncestor(from, to);
		if (parent == null)
			return null;

		// p is the depth of the shared ancestor. Each level that from lies below it adds one "/.."
		// step.
		int p= parent.getPathCount();
		StringBuffer l= new StringBuffer(".");
		for (int i= from.getPathCount()-p; i>0; i--)
		{
			l.append("/..");
		}

		StringBuffer r= new StringBuffer();
		// Walks to upward from its last component, prepending one step per level until it reaches
		// the ancestor's depth, so the steps end up in root-to-leaf order.
		for (int i= to.getPathCount()-p; i>0; i--)
		{
			Object x= to.getLastPathComponent();
			int nodeType= sc.getNodeType(x);
			switch(nodeType)
			{
			case Node.ELEMENT_NODE:
				{
					String qname= xnss.getQName(stringConvertor.toString(x));
					r.insert(0, '/'+qname);
					break;
				}
			case Node.ATTRIBUTE_NODE:
				{
					String qname= xnss.getQName(stringConvertor.toString(x));
					r.insert(0, "/@"+qname);
					break;
				}
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				{
					r.insert(0, "/text()");
					break;
				}
			// Other node types add no step and only print a message to standard error.
			default:
				System.err.println("findXPath(from, to) is not implemented for :"+nodeType);
				break;
			}
			to= to.getParentPath();
		}
		String path= l.toString()+r.toString();
		// Drops the leading "./" that every longer path starts with. Example: from [r,a,b] and to
		// [r,a,c,@id] share the ancestor [r,a], giving "./.." plus "/c/@id", which becomes
		// "../c/@id". Equal paths give just ".".
		if (path.length() > 2)
		{
			path= path.substring(2);
		}
		return path;
	}
}
