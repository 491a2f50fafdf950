package com.pelvibex.swing.tree;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.XMLStructure;
import com.pelvibex.xml.infoset.XPathConvertor;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Tree that shows an {@link XMLStructure}. Copying selected nodes transfers
 * their XPaths as text, one per line.
 */
public class XMLStructureTree extends XTree {
	private XMLStructure structure;

    public XMLStructureTree() {
		setShowsRootHandles(true);

		// Export only: no property is named, and getSourceActions allows COPY alone.
		setTransferHandler(new TransferHandler(null) {

			protected Transferable createTransferable(JComponent _tree) {
				final JTree tree = (JTree) _tree;
				final TreePath[] path = tree.getSelectionPaths();
				if (path == null)
					return null;
				
				// This is the XPathConvertor stored by setXMLStructureTree.
				final StringConvertor convertor = (StringConvertor) tree.getClientProperty("TooltipConvertor");
				final StringBuffer sb = new StringBuffer();
				
				for (int i = 0; i < path.length; i++) {
					// Paths are separated by newlines, with no trailing newline.
					if (i != 0)
						sb.append('\n');

					String str = convertor.toString(path[i].getLastPathComponent());

					// A single node without a string cancels the whole copy, and nothing is
					// exported.
					if (str == null)
						return null;

					sb.append(str);
				}
				
				return new StringSelection(sb.toString());
			}

			public int getSourceActions(JComponent aComponent) {
				return COPY;
			}
		});
						
	}

	/**
	 * Imports a structure into a tree to show the tree nodes starting from its root element,
	 * or from its model if there is no root element.
	 *
	 * @param structure structure that the tree needs to show. Cannot be <code>null</code>.
	 */
	public void setXMLStructureTree(XMLStructure structure) {
		this.structure = structure;
		Object rootNode = structure.getRootElement();
		// Structures without a root element are shown from their model.
		if (rootNode == null)
			rootNode = structure.getModel();
		setModel(new NavigatorTreeModel(rootNode, structure.getNavigator()));
		setCellRenderer(new XMLTreeCellRenderer(structure.getStringConvertor(), structure.getInfoset(), true));
		// These client properties are read by name. "TooltipConvertor" is also what the copy
		// handler uses.
		putClientProperty("StringConvertor", structure.getStringConvertor());
		putClientProperty("TooltipConvertor",
				new XPathConvertor(structure.getInfoset(), structure.getNamespaceSupport(), structure
						.getClarkNameConvertor()));
	}

	/**
	 * Gives the latest structure that has been imported into the tree using {@link #setXMLStructureTree
	 * setXMLStructureTree}.
	 *
	 * @return the latest structure imported. If not been imported, this returns <code>null</code>.
	 */
	public XMLStructure getXMLStructure() {
		return structure;
	}
}
