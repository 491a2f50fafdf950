/*
 * Node test that matches objects whose infoset node type equals the kind taken from a Saxon
 * node-kind test.
 */
package com.pelvibex.xml.xpath.engine.pattern;

import com.pelvibex.xml.infoset.XMLInfoSetMapper;

import net.sf.saxon.pattern.NodeKindTest;

public class NodeKindTestFilter extends NodeTestFilter {
	XMLInfoSetMapper infoset;
	int kind;
	
	
	public NodeKindTestFilter( XMLInfoSetMapper infoset, NodeKindTest kindTest ) {
		this.infoset = infoset; 
		// The kind is read once and compared directly with the mapper's node type, so both must
		// use the same numbering.
		this.kind = kindTest.getNodeKind(); 
	}

	protected boolean _accept( Object obj ) {
		return infoset.getNodeType( obj ) == kind;
	}
}
