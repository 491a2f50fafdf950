package com.pelvibex.swing.table;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one column.
 * Sorting types: 1 ascending, -1 descending, 0 none (the base model's order).
 */
public class SortDecorator extends AbstractTableModel implements TableModelListener {
    private TableModel model;
    private int sortingColumn = -1;
    private int sortingType = 0;
    private Integer[] rows = new Integer[0];
    private int[] inverse = new int[0];

    public SortDecorator(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reindex();
    }

    public TableModel getModel() {
        return model;
    }

    public int getSortingColumn() {
        return sortingColumn;
    }

    public int getSortingType() {
        return sortingType;
    }

    public boolean canSort(int column) {
        return column >= 0 && column < model.getColumnCount();
    }

    /**
     * Sorts by the column; a type of 0 or a column of -1 restores the base model's order.
     */
    public void sort(int column, int type) {
        if (column == -1 || type == 0) {
            sortingColumn = -1;
            sortingType = 0;
        } else {
            sortingColumn = column;
            sortingType = type > 0 ? 1 : -1;
        }
        reindex();
        fireTableDataChanged();
    }

    /**
     * Sorts an unsorted column ascending; on the sorted column goes from ascending to descending to unsorted.
     */
    public void toggleSort(int column, boolean extend) {
        if (column != sortingColumn)
            sort(column, 1);
        else
            sort(column, sortingType == 1 ? -1 : 0);
    }

    public int toBaseTableModel(int row) {
        return rows[row].intValue();
    }

    public int toDecorator(int row) {
        return inverse[row];
    }

    private void reindex() {
        int count = model.getRowCount();
        rows = new Integer[count];
        for (int i = 0; i < count; i++)
            rows[i] = Integer.valueOf(i);
        if (sortingType != 0 && sortingColumn < model.getColumnCount())
            Arrays.sort(rows, new RowComparator());
        inverse = new int[count];
        for (int i = 0; i < count; i++)
            inverse[rows[i].intValue()] = i;
    }

    private class RowComparator implements Comparator {
        private Collator collator = Collator.getInstance();

        public int compare(Object o1, Object o2) {
            Object v1 = model.getValueAt(((Integer) o1).intValue(), sortingColumn);
            Object v2 = model.getValueAt(((Integer) o2).intValue(), sortingColumn);
            int result;
            if (v1 == null || v2 == null)
                result = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
            else if (v1 instanceof Comparable && v1.getClass() == v2.getClass() && !(v1 instanceof String))
                result = ((Comparable) v1).compareTo(v2);
            else
                result = collator.compare(v1.toString(), v2.toString());
            return sortingType * result;
        }
    }

    public void tableChanged(TableModelEvent e) {
        reindex();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
            fireTableStructureChanged();
        else
            fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(toBaseTableModel(row), column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(toBaseTableModel(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, toBaseTableModel(row), column);
    }
}
