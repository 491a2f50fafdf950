package com.pelvibex.swing.table;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * A table header mouse listener: double-clicking the border right of a column fits the column to its content.
 */
public class TableColumnAutoResizer extends MouseAdapter {

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e))
            return;
        JTableHeader header = (JTableHeader) e.getSource();
        JTable table = header.getTable();
        int column = header.columnAtPoint(e.getPoint());
        if (table == null || column == -1)
            return;
        // the resize zone lies 3 pixels either side of a column border
        if (e.getX() < header.getHeaderRect(column).x + 3)
            column--;
        else if (e.getX() < header.getHeaderRect(column).x + header.getHeaderRect(column).width - 3)
            return;
        if (column < 0)
            return;
        TableColumn tc = table.getColumnModel().getColumn(column);
        int width = TablePacker.preferredWidth(table, column) + 4;
        header.setResizingColumn(tc);
        tc.setPreferredWidth(width);
        tc.setWidth(width);
        header.setResizingColumn(null);
        header.setCursor(Cursor.getDefaultCursor());
        table.revalidate();
    }
}
