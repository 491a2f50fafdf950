package com.pelvibex.swing.tree;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

/**
 * <code>XMLTreeCellRenderer</code> is capable of highlighting various parts
 * of an xml document, like elements, comments etc in different colors. The color
 * mapping for each type of element, comment etc is found in {@link #colors colors}
 * field of this class.
 */
public class XMLTreeCellRenderer extends CodeTreeCellRenderer {
	/**
	 * the {@link XMLInfoSetMapper XMLInfoSetMapper}
	 * with which node types are found.
	 */
	protected XMLInfoSetMapper infoset;

	/**
	 * Default colors to highlight various types of xml node, indexed by node type.
	 */
	public Color[] colors = new Color[] {Color.lightGray, new Color(0, 0, 128), new Color(0, 128, 0), Color.black, Color.black, Color.black, Color.black, Color.black, Color.black, Color.black, Color.black, Color.black,
			Color.black};

	Font treeFont = UIManager.getFont("Tree.font");

	public Font[] fonts = new Font[] {treeFont, treeFont.deriveFont(Font.BOLD), treeFont, treeFont, treeFont, treeFont, treeFont, treeFont, treeFont, treeFont, treeFont, treeFont, treeFont};

	/**
	 * Constructor. Creates a <code>XMLTreeCellRenderer</code> with the <code>convertor</code>
	 * and <code>infoset</code>.
	 * @param convertor value convertor - to convert a user object to string
	 * @param infoset the mapping - to know the nature of object
	 * @param hideIcons passed on to {@link CodeTreeCellRenderer}
	 */
	public XMLTreeCellRenderer(final StringConvertor convertor, final XMLInfoSetMapper infoset, boolean hideIcons) {
		super(convertor, infoset, hideIcons);
		this.infoset = infoset;
	}

	/**
	 * Highlights the given node based on its type as determined by
	 * {@link XMLInfoSetMapper#getNodeType(Object) getNodeType}, unless it is selected.
	 *
	 * @return this as the representing component of the node.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Super sets up text and icon first. Only the foreground is overridden here.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		Object obj = value;
		// Accepts TreePath values as well as plain nodes.
		if (value instanceof TreePath)
			obj = ((TreePath) value).getLastPathComponent();

		final int type = infoset.getNodeType(obj);

		// Selected cells keep the foreground super set for selection.
		if (!sel) {
			// -1 means an unknown type and falls back to colors[0]. Any other type must be below
			// colors.length, which is 13.
			if (type != -1)
				setForeground(colors[type]);
			else
				setForeground(colors[0]);
		}

		return this;
	}
}
