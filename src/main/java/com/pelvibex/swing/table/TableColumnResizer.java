package com.pelvibex.swing.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;

/**
 * Lets the user resize columns by dragging the border between two cells in the body of the table.
 * It registers itself with the table.
 */
public class TableColumnResizer extends MouseInputAdapter {
    public static Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

    private JTable table;
    private TableColumn resizingColumn = null;
    private int mouseXOffset;
    private Cursor otherCursor = resizeCursor;

    public TableColumnResizer(JTable table) {
        this.table = table;
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
    }

    private TableColumn getResizingColumn(Point p) {
        int column = table.columnAtPoint(p);
        int row = table.rowAtPoint(p);
        if (column == -1 || row == -1)
            return null;
        Rectangle r = table.getCellRect(row, column, true);
        r.grow(-3, 0);
        if (r.contains(p))
            return null;
        int index = p.x < r.x + r.width / 2 ? column - 1 : column;
        return index == -1 ? null : table.getColumnModel().getColumn(index);
    }

    public void mousePressed(MouseEvent e) {
        resizingColumn = getResizingColumn(e.getPoint());
        if (resizingColumn == null)
            return;
        mouseXOffset = e.getX() - resizingColumn.getWidth();
        if (table.getTableHeader() != null)
            table.getTableHeader().setResizingColumn(resizingColumn);
    }

    public void mouseMoved(MouseEvent e) {
        if ((getResizingColumn(e.getPoint()) != null) != (table.getCursor() == resizeCursor))
            swapCursor();
    }

    public void mouseDragged(MouseEvent e) {
        if (resizingColumn == null)
            return;
        resizingColumn.setWidth(e.getX() - mouseXOffset);
        table.revalidate();
        table.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        if (resizingColumn != null && table.getTableHeader() != null)
            table.getTableHeader().setResizingColumn(null);
        resizingColumn = null;
    }

    private void swapCursor() {
        Cursor cursor = table.getCursor();
        table.setCursor(otherCursor);
        otherCursor = cursor;
    }
}
