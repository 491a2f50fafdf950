package com.pelvibex.swing.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user resize rows by dragging the border between two cells in the body of the table.
 * It registers itself with the table.
 */
public class TableRowResizer extends MouseInputAdapter {
    public static Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

    private JTable table;
    private int resizingRow = -1;
    private int mouseYOffset;
    private Cursor otherCursor = resizeCursor;

    public TableRowResizer(JTable table) {
        this.table = table;
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
    }

    private int getResizingRow(Point p) {
        int row = table.rowAtPoint(p);
        int column = table.columnAtPoint(p);
        if (row == -1 || column == -1)
            return -1;
        Rectangle r = table.getCellRect(row, column, true);
        r.grow(0, -3);
        if (r.contains(p))
            return -1;
        return p.y < r.y + r.height / 2 ? row - 1 : row;
    }

    public void mousePressed(MouseEvent e) {
        resizingRow = getResizingRow(e.getPoint());
        if (resizingRow != -1)
            mouseYOffset = e.getY() - table.getRowHeight(resizingRow);
    }

    public void mouseMoved(MouseEvent e) {
        if ((getResizingRow(e.getPoint()) != -1) != (table.getCursor() == resizeCursor))
            swapCursor();
    }

    public void mouseDragged(MouseEvent e) {
        if (resizingRow == -1)
            return;
        int height = e.getY() - mouseYOffset;
        if (height > 0)
            table.setRowHeight(resizingRow, height);
    }

    public void mouseReleased(MouseEvent e) {
        resizingRow = -1;
    }

    private void swapCursor() {
        Cursor cursor = table.getCursor();
        table.setCursor(otherCursor);
        otherCursor = cursor;
    }
}
