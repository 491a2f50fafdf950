package com.pelvibex.swing.search;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.Position;

/**
 * Finds the next cell, row by row, whose displayed text starts with the search text, and selects it.
 */
public class TableFindAction extends FindAction {

    public TableFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    protected boolean changed(JComponent comp, String text, Position.Bias bias) {
        JTable table = (JTable) comp;
        int rows = table.getRowCount();
        int columns = table.getColumnCount();
        if (rows == 0 || columns == 0)
            return false;
        int cells = rows * columns;
        int start = Math.max(0, table.getSelectionModel().getLeadSelectionIndex()) * columns
                + Math.max(0, table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
        start = Math.min(start, cells - 1);
        int increment = bias == Position.Bias.Backward ? cells - 1 : 1;
        int cell = bias == null ? start : (start + increment) % cells;
        do {
            int row = cell / columns, column = cell % columns;
            if (matches(getText(table, row, column), text)) {
                table.changeSelection(row, column, false, false);
                return true;
            }
            cell = (cell + increment) % cells;
        } while (cell != start);
        return false;
    }

    private String getText(JTable table, int row, int column) {
        Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        if (c instanceof JLabel)
            return ((JLabel) c).getText();
        Object value = table.getValueAt(row, column);
        return value == null ? null : value.toString();
    }
}
