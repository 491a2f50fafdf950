/*
 * Checks that clicking header columns sorts the rows the table shows while the base model keeps
 * its own order, and that the selected row follows its data when the rows move.
 */
package com.pelvibex.swing.table;

import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class XTableTest {

    @Test
    public void headerSortOrdersRowsAndKeepsTheSelection() {
        DefaultTableModel base = new DefaultTableModel(
                new Object[][]{{"pear", 3}, {"apple", 10}, {"fig", 2}}, new Object[]{"Fruit", "Count"});
        SortDecorator sorted = new SortDecorator(base);
        XTable table = new XTable(sorted);
        XTableHeader header = (XTableHeader) table.getTableHeader();
        table.setRowSelectionInterval(0, 0);

        // Ascending by Count gives fig(2), pear(3), apple(10). View row 1 therefore maps to base
        // row 0 (pear), so the selection on pear moves from row 0 to row 1.
        header.toggleSort(1, false);
        assertEquals(1, sorted.getSortingType());
        assertEquals("fig", table.getValueAt(0, 0));
        assertEquals("apple", table.getValueAt(2, 0));
        assertEquals(0, sorted.toBaseTableModel(1));
        assertEquals(1, table.getSelectedRow());

        // A new column starts at ascending, and a second click gives type -1, descending by Fruit:
        // pear, fig, apple. Base row 1 (apple) then sits at view row 2.
        header.toggleSort(0, false);
        header.toggleSort(0, false);
        assertEquals(-1, sorted.getSortingType());
        assertEquals("pear", table.getValueAt(0, 0));
        assertEquals(2, sorted.toDecorator(1));

        // The added row is placed by the current descending sort, so it lands first.
        base.addRow(new Object[]{"zucchini", 1});
        assertEquals("zucchini", table.getValueAt(0, 0));

        // A third click gives type 0, the base order, in which pear is row 0 again.
        header.toggleSort(0, false);
        assertEquals(0, sorted.getSortingType());
        assertEquals("pear", table.getValueAt(0, 0));
    }
}
