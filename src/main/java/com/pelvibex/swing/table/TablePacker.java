package com.pelvibex.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets each column of a table to the width of its widest cell or header, plus a margin.
 */
public class TablePacker {
    private int margin;
    private boolean distributeExtraArea;

    /**
     * @param distributeExtraArea whether room left in the table's viewport is shared out among the columns
     */
    public TablePacker(int margin, boolean distributeExtraArea) {
        this.margin = margin;
        this.distributeExtraArea = distributeExtraArea;
    }

    public void pack(JTable table) {
        int columns = table.getColumnCount();
        if (columns == 0)
            return;
        int[] widths = new int[columns];
        int total = 0;
        for (int col = 0; col < columns; col++) {
            widths[col] = preferredWidth(table, col) + 2 * margin;
            total += widths[col];
        }
        int extra = 0;
        if (distributeExtraArea && table.getParent() != null)
            extra = Math.max(0, table.getParent().getWidth() - total) / columns;
        for (int col = 0; col < columns; col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            column.setPreferredWidth(widths[col] + extra);
            column.setWidth(widths[col] + extra);
        }
        table.revalidate();
    }

    static int preferredWidth(JTable table, int col) {
        TableColumn column = table.getColumnModel().getColumn(col);
        int width = 0;
        TableCellRenderer renderer = column.getHeaderRenderer();
        if (renderer == null && table.getTableHeader() != null)
            renderer = table.getTableHeader().getDefaultRenderer();
        if (renderer != null) {
            Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
            width = c.getPreferredSize().width;
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
            width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
        }
        return width;
    }
}
