/*
 * Visits each named template of a compiled stylesheet, or nothing when the executable has no named
 * template table.
 */
package com.pelvibex.xml.saxon.visitor;

import com.pelvibex.tree.visitor.CollectionVisitor;

import net.sf.saxon.instruct.Executable;

import java.util.Collections;

/**
 * Visits the named templates of a compiled stylesheet.
 */
public class NamedTemplateVisitor extends CollectionVisitor{
	public NamedTemplateVisitor(Executable exec){
		super(exec.getNamedTemplateTable() == null ? Collections.EMPTY_LIST : exec.getNamedTemplateTable().values());
	}
}
