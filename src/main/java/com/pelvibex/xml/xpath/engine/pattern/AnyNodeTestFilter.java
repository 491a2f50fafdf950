/*
 * Node test that accepts any object for which the infoset mapper reports a node type other than
 * -1.
 */
package com.pelvibex.xml.xpath.engine.pattern;

import com.pelvibex.xml.infoset.XMLInfoSetMapper;

public class AnyNodeTestFilter extends NodeTestFilter {
	XMLInfoSetMapper infoset;
	public AnyNodeTestFilter( XMLInfoSetMapper infoset ) {
		this.infoset = infoset;
	}
	protected boolean _accept( Object obj ) {
		return infoset.getNodeType( obj ) != -1;
	}
}
