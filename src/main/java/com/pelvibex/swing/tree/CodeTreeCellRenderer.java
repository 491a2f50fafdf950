/*
 * Renders each tree node as text produced by the StringConvertor and greys out nodes the Filter
 * rejects, unless they are selected. It can also drop every node icon. Subclasses change the text
 * by overriding getValueAsText. The label itself is still set up by the default renderer.
 */
package com.pelvibex.swing.tree;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.tree.filter.Filter;
import com.pelvibex.tree.string.StringConvertor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CodeTreeCellRenderer extends DefaultTreeCellRenderer {
    public static Font CODE_FONT = SwingUtil.CODE_FONT;

    protected StringConvertor convertor;
    protected Filter filter;

    /**
     * With hideIcons true, the leaf, open and closed icons are cleared once here, so every row is
     * drawn as text only.
     */
    public CodeTreeCellRenderer(StringConvertor convertor, Filter filter,
        boolean hideIcons) {
        this.convertor = convertor;
        this.filter = filter;
        if (hideIcons) {
            setLeafIcon(null);
            setOpenIcon(null);
            setClosedIcon(null);
        }
    }

    private boolean accept(Object value) {
        // A null filter accepts every value, so no row is greyed.
        return (filter == null) || filter.accept(value);
    }

    /**
     * Override to customize text.
     */
    protected String getValueAsText(JTree jTree, Object o, boolean sel,
        boolean expanded, boolean leaf, int row,
        boolean hasFocus) {
        return convertor.toString(o);
    }

    public Component getTreeCellRendererComponent(JTree jTree, Object o,
        boolean sel, boolean expanded,
        boolean leaf, int row,
        boolean hasFocus) {
        // The default renderer receives the converted string rather than the node, so that string
        // is what the label shows.
        super.getTreeCellRendererComponent(jTree,
            getValueAsText(jTree, o, sel, expanded, leaf, row,
                hasFocus), sel, expanded, leaf, row, hasFocus);
        // The grey is applied after super has set the normal foreground, which would otherwise
        // overwrite it. Selected rows keep the selection colour even when the filter rejects them.
        if (!sel && !accept(o)) {
            setForeground(Color.lightGray);
        }

        // Removing the "html" client property, which Swing's HTML support keeps on the label,
        // means the text is not drawn through an HTML view.
        putClientProperty("html", null);

        return this;
    }
}
