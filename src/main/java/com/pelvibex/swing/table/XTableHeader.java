/*
 * Gives a table's header two mouse-driven features: a popup to show or hide columns and, when the
 * table model is a SortDecorator, ways to sort by a column. Right-button releases build a popup of
 * column checkboxes and, for a sortable clicked column, ascending/descending/none radio items;
 * both kinds route back to actionPerformed. Left clicks call toggleSort instead. A shared header
 * renderer wraps the renderer stored under the "DefaultRenderer" client property, adding an arrow
 * icon and bold font to the sorted column. Sorts keep the row selection by mapping selected rows
 * to base model rows before sorting and back afterwards.
 */
package com.pelvibex.swing.table;

import com.pelvibex.util.I18N;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class XTableHeader extends JTableHeader implements ActionListener, MouseListener {
    public XTableHeader() {
        super();
        init();
    }

    public XTableHeader(TableColumnModel cm) {
        super(cm);
        init();
    }

    /**
     * Registers the header as its own mouse listener so mouseReleased and mouseClicked receive its
     * clicks; both constructors call this after super.
     */
    private void init() {
        addMouseListener(this);
    }

    /**
     * Model indices whose checkbox is disabled in the popup, so they cannot be hidden; by default
     * only model column 0 is fixed, and an empty array lets every column be hidden.
     */
    private int[] fixedColumn = {0};
                                       
    public void setFixedColumns(int[] fixedColumn) {
        this.fixedColumn = fixedColumn;
    }

    private boolean isFixedColumn(int modelIndex) {
        for(int i=0;i<fixedColumn.length;i++) {
            if(fixedColumn[i] == modelIndex)
                return true;
        }
        return false;
    }
                                                    
    /**
     * True when any column in the table's column model maps to this model index, meaning the
     * column is currently shown; this sets the initial checkbox state.
     */
    private boolean isVisibleColumn(int modelIndex) {
        TableColumnModel tcm  = table.getColumnModel();
        for(int i=0;i<tcm.getColumnCount();i++) {
            if(tcm.getColumn(i).getModelIndex() == modelIndex)
                return true;
        }
        return false;
    }

    /**
     * Stores the caller's renderer in a client property and installs the shared sorting renderer,
     * which fetches and delegates to the stored one on every call.
     */
    public void setDefaultRenderer(TableCellRenderer defaultRenderer) {
        putClientProperty("DefaultRenderer", defaultRenderer);
        super.setDefaultRenderer(sortingHeaderRenderer);
    }

    private static TableCellRenderer sortingHeaderRenderer = new TableCellRenderer() {
        // Type 0 gives no icon, 1 an ascending arrow, and any other value a descending arrow,
        // matching the types passed to sort in actionPerformed.
        private Icon getIcon(int type, int fontSize, int style) {
            switch(type) {
                case 0:
                    return null;
                case 1:
                    return new ArrowIcon(true, fontSize, style);
                default:
                    return new ArrowIcon(false, fontSize, style);
            }
        }
        
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column
        ) {
            TableCellRenderer renderer = (TableCellRenderer)table.getTableHeader().getClientProperty("DefaultRenderer");
            Component defaultComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if(!(table.getModel() instanceof SortDecorator))
                return defaultComponent;
            if(defaultComponent instanceof JLabel) {
                SortDecorator sortDecorator = (SortDecorator)table.getModel();
                // The sorting column is a model index, so it is converted to a view index to
                // compare with the column argument; a hidden or unset sort column converts to -1
                // and matches no header.
                int sortingColumn = table.convertColumnIndexToView(sortDecorator.getSortingColumn());
                int type = sortDecorator.getSortingType();
                JLabel label = (JLabel)defaultComponent;
                // The delegated component may be reused across columns, so non-sorted columns get
                // their icon cleared rather than keeping the arrow from an earlier call.
                if(sortingColumn == column) {
                    label.setIcon(getIcon(type, label.getFont().getSize(), 0));
                    label.setHorizontalTextPosition(JLabel.LEFT);
                    label.setFont(label.getFont().deriveFont(Font.BOLD));
                } else
                    label.setIcon(null);
            }
            return defaultComponent;
        }
    };

    /**
     * Handles both popup item kinds, told apart by client property: checkboxes carry
     * "ColumnIndex", sort radio items carry "SortIndex", both as model indices in string form.
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem srcMenuItem = (JMenuItem) e.getSource();

        String columnIndexValue = (String) srcMenuItem.getClientProperty("ColumnIndex");

        if (columnIndexValue != null) {
            int columnIndex = Integer.parseInt(columnIndexValue);
            // isSelected already reflects the click; checking appends a fresh TableColumn for the
            // model index at the end of the view order, unchecking removes the first view column
            // with that index.
            if (srcMenuItem.isSelected()) {
                table.addColumn(new TableColumn(columnIndex));
            } else {
                for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
                    TableColumn column = table.getColumnModel().getColumn(i);

                    if (column.getModelIndex() == columnIndex) {
                        table.removeColumn(column);
                        break;
                    }
                }
            }
        } else {
            columnIndexValue = (String) srcMenuItem.getClientProperty("SortIndex");
            int column = Integer.parseInt(columnIndexValue);

            SortDecorator model = (SortDecorator) table.getModel();
            // Selection is saved as base model rows and restored after sorting, so the same
            // records stay selected though their view rows move; for example view row 2 maps to
            // base row 5, which may show at view row 0 afterwards.
            int[] sel = getSelectedRows();
            // Compares the fixed action commands set in mouseReleased, not the localized item
            // labels.
            if (e.getActionCommand().equals("Ascending"))
                model.sort(column, 1);
            else if (e.getActionCommand().equals("Descending"))
                model.sort(column, -1);
            else
                model.sort(-1, 0);
            setSelectedRows(sel);
        }
    }

    /**
     * The popup is built anew on each right-button release, with one checkbox per model column in
     * model order.
     */
    public void mouseReleased(MouseEvent e) {
        if (!SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        JPopupMenu popup = new JPopupMenu();

        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            JCheckBoxMenuItem checkBoxMenuItem = new JCheckBoxMenuItem(table.getModel().getColumnName(i));
            checkBoxMenuItem.setSelected(isVisibleColumn(i));
            checkBoxMenuItem.setEnabled(!isFixedColumn(i));
            checkBoxMenuItem.putClientProperty("ColumnIndex", i + "");
            checkBoxMenuItem.addActionListener(this);
            popup.add(checkBoxMenuItem);
        }

        if (table.getModel() instanceof SortDecorator) {
            SortDecorator sortDecorator = (SortDecorator) table.getModel();
            // A click outside any column gives -1, which convertColumnIndexToModel passes through
            // and the next check rejects, so no sort items are added.
            int columnIndex = table.getTableHeader().columnAtPoint(e.getPoint());
            int modelIndex = table.convertColumnIndexToModel(columnIndex);
            if((modelIndex != -1)  && sortDecorator.canSort(modelIndex)) {
                JRadioButtonMenuItem ascendingMenuItem = new JRadioButtonMenuItem(I18N.getMessage(XTableHeader.class, "Ascending"));
                JRadioButtonMenuItem descendingMenuItem = new JRadioButtonMenuItem(I18N.getMessage(XTableHeader.class, "Descending"));
                JRadioButtonMenuItem noneMenuItem = new JRadioButtonMenuItem(I18N.getMessage(XTableHeader.class, "None"));

                ButtonGroup group = new ButtonGroup();
                group.add(ascendingMenuItem);
                group.add(descendingMenuItem);
                group.add(noneMenuItem);

                // Preselects the current state for the clicked column; with column 2 sorted
                // ascending, right-clicking column 4 selects None.
                switch (sortDecorator.getSortingType()) {
                    case 0:
                        noneMenuItem.setSelected(true);
                        break;
                    case 1:
                        if(sortDecorator.getSortingColumn() == modelIndex)
                            ascendingMenuItem.setSelected(true);
                        else
                            noneMenuItem.setSelected(true);
                        break;
                    default:
                        if(sortDecorator.getSortingColumn() == modelIndex)
                            descendingMenuItem.setSelected(true);
                        else
                            noneMenuItem.setSelected(true);
                        break;
                }

                popup.addSeparator();

                popup.add(ascendingMenuItem);
                popup.add(descendingMenuItem);
                popup.add(noneMenuItem);

                ascendingMenuItem.setActionCommand("Ascending");
                descendingMenuItem.setActionCommand("Descending");
                noneMenuItem.setActionCommand("None");

                ascendingMenuItem.putClientProperty("SortIndex", modelIndex + "");
                descendingMenuItem.putClientProperty("SortIndex", modelIndex + "");
                noneMenuItem.putClientProperty("SortIndex", modelIndex + "");

                ascendingMenuItem.addActionListener(this);
                descendingMenuItem.addActionListener(this);
                noneMenuItem.addActionListener(this);
            }
        }

        // Shown at the click location, relative to the header that received the event.
        popup.show((Component) e.getSource(), e.getX(), e.getY());
    }

    /**
    * Toggles sort order for the column index provided, if the underlying
    * <code>TableModel</code> is a <code>SortDecorator</code> instance.
    * The row selection is preserved across the sort.
    *
    * @param columnViewIndex  index of the column to sort; -1 does nothing
    * @param extend  passed on to the <code>SortDecorator</code>
    * @see SortDecorator#toggleSort
    */
    public final void toggleSort(int columnViewIndex, boolean extend) {
        // getColumn returns -1 for clicks outside a cell or near a column border, so those clicks
        // never sort.
        if (columnViewIndex == -1) {
            return;
        }
        int columnModelIndex = table.convertColumnIndexToModel(columnViewIndex);
        int[] sel = getSelectedRows();
        ((SortDecorator)table.getModel()).toggleSort(columnModelIndex, extend);
        setSelectedRows(sel);
    }

    /**
     * Rewrites each selected view row into its base model row via toBaseTableModel, so the indices
     * stay valid after the sort reorders the view.
     */
    private int[] getSelectedRows() {
        SortDecorator model = (SortDecorator) table.getModel();
        int[] sel = table.getSelectedRows();
        for (int i = 0; i < sel.length; i++)
            sel[i] = model.toBaseTableModel(sel[i]);
        return sel;
    }

    /**
     * Clears first, then adds each row back as a one-row interval after mapping it into the sorted
     * view with toDecorator.
     */
    private void setSelectedRows(int[] sel) {
        table.clearSelection();
        SortDecorator model = (SortDecorator) table.getModel();
        for (int i = 0; i < sel.length; i++) {
            int v = model.toDecorator(sel[i]);
            table.addRowSelectionInterval(v, v);
        }
    }

    /**
    * Returns the column view index for the point specified, if the point
    * lies inside that column's cell (narrowed by 3 pixels on each side).
    * Otherwise, returns -1.
    *
    * @param point  the point to look up
    * @return column view index, if the point lies inside the cell; -1
    *   otherwise.
    */
    private int getColumn(Point point) {
        int column = table.columnAtPoint(point);
        if (column == -1) {
            return -1;
        }
        int row = table.rowAtPoint(point);
        if (row == -1) {
            return -1;
        }
        // Shrinks the cell by 3 pixels on each side horizontally; a cell spanning x 100 to 199
        // then covers 103 to 196, so a point at x 101 gives -1.
        Rectangle rectG = table.getCellRect(row, column, true);
        rectG.grow(-3, 0);
        return rectG.contains(point) ? column : -1;
    }


    /**
    * Invoked by Swing when a mouse click is detected.
    *
    * @param e  the relevant mouse event
    */
    public void mouseClicked(MouseEvent e) {
        // Only left clicks on a sortable model toggle sorting; holding Shift passes extend as true
        // to the SortDecorator.
        if (!SwingUtilities.isLeftMouseButton(e) || !(table.getModel() instanceof SortDecorator)) {
            return;
        }
        toggleSort(getColumn(e.getPoint()), e.isShiftDown());
    }

    /**
    * Invoked by Swing when the mouse has been entered over this component.
    *
    * @param e  the relevant mouse event
    */
    public void mouseEntered(MouseEvent e) {
    }
                                                                                
    /**
    * Invoked by Swing when the mouse has been exited from the component.
    *
    * @param e  the relevant mouse event
    */
    public void mouseExited(MouseEvent e) {
    }
                                                                                
    /**
    * Invoked by Swing when the mouse has been pressed on the component.
    *
    * @param e  the relevant mouse event
    */
    public void mousePressed(MouseEvent e) {
    }
}
