/*
 * Node test matching element and attribute nodes by expanded name. A Saxon name test is resolved
 * once, at construction, into a Clark name, and each node's string form from the convertor is
 * compared with it.
 */
package com.pelvibex.xml.xpath.engine.pattern;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;
import com.pelvibex.xml.saxon.SaxonUtil;

import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.pattern.NameTest;

import org.w3c.dom.Node;

public class NameTestFilter extends NodeTestFilter {
	XMLInfoSetMapper infoset;
	StringConvertor convertor;
	String clarkName;
	
	public NameTestFilter( XMLInfoSetMapper infoset, StringConvertor convertor, NameTest nameTest, StaticContext context ) {
		this.infoset = infoset;
		this.convertor = convertor;
		String name = nameTest.toString();
		String prefix = "";
		// Splits a prefixed name, so "p:item" gives prefix "p" and local name "item". A name
		// without a colon keeps the empty prefix, which is then resolved through the name pool.
		int colon = name.indexOf( ':' );
		if ( colon != -1 ) {
			prefix = name.substring( 0, colon );
			name = name.substring( colon + 1 );
		}
		String uri = SaxonUtil.getURI( context.getNamePool(), prefix );
		
		clarkName = ClarkName.toClarkName( uri, name );
	}
	protected boolean _accept( Object obj ) {
		// only element and attribute nodes carry a name
		switch ( infoset.getNodeType( obj ) ) {
		case Node.ELEMENT_NODE:
		case Node.ATTRIBUTE_NODE:
			// The convertor must render named nodes in the same Clark form for this equality to
			// hold.
			return clarkName.equals( convertor.toString( obj ) );
		}
		return false;
	}
}
