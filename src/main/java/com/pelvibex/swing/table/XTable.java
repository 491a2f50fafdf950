package com.pelvibex.swing.table;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.search.IncrementalSearchKeyListener;
import com.pelvibex.swing.search.TableFindAction;
import com.pelvibex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Enhanced <code>JTable</code> widget.
 * <br/>
 *
 * The artefacts of this class includes
 *
 * <ul>
 * <li>
 * support for resizing of columns and rows. Column resizing is
 * enabled by default; both can be customized using the
 * <code>setResizable(...)</code> method
 * </li>
 *
 * <li>
 * support for showing cell values wider than their cell
 * in a tool tip
 * </li>
 * </ul>
 *
 * @see javax.swing.JTable
 */
public class XTable extends JTable {
    /** {@inheritDoc}
    */
    public XTable() {
        // Rebinding "cancel" makes Escape discard the active editor. The action reports itself
        // disabled while no cell is being edited, so Swing does not consume the key stroke then.
        getActionMap().put("cancel", cancelAction);
        initialize();
    }
        
    /** {@inheritDoc}
    */
    public XTable(TableModel dm) {
        super(dm);
        getActionMap().put("cancel", cancelAction);
        initialize();
    }
    
    /** {@inheritDoc}
    */
    public XTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        getActionMap().put("cancel", cancelAction);
        initialize();
    }
    
    /** {@inheritDoc}
    */
    public XTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        getActionMap().put("cancel", cancelAction);
        initialize();
    }
    
    /** {@inheritDoc}
    */
    public XTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        getActionMap().put("cancel", cancelAction);
        initialize();
    }
    
    /** {@inheritDoc}
    */
    public XTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        getActionMap().put("cancel", cancelAction);
        initialize();
    }
    
    /** {@inheritDoc}
    */
    public XTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        getActionMap().put("cancel", cancelAction);
        initialize();
    }
    
    /**
     * Sets up the table defaults: edits are terminated on focus loss,
     * the grid color follows the panel background, row resizing is
     * disabled, column resizing is enabled and the find / incremental
     * search actions are installed.
     */
    protected void initialize() {
        // Focus leaving the table ends the current edit instead of leaving the editor open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setGridColor(UIManager.getColor("Panel.background"));
        // Row resizing is off and column resizing is on unless the caller changes it later.
        setResizable(false, true);
        TableFindAction findAction = new TableFindAction(true);
        Action actions[] = new Action[] {
            findAction,
            new TableFindAction(false)};
        SwingUtil.installActions(this, actions);
        // Only the action built with true drives the incremental search listener.
        addKeyListener(new IncrementalSearchKeyListener(findAction));
    }
    
    /**
     * A single listener is shared by every XTable. It sits on a header only between addNotify and
     * removeNotify.
     */
    private static TableColumnAutoResizer columnAutoResizer = new TableColumnAutoResizer();

    public void addNotify() {
        super.addNotify();
        if(getTableHeader() != null)
            getTableHeader().addMouseListener(columnAutoResizer);
        // Completes a pack() requested before the table became displayable, then drops it so it
        // runs only once.
        if(packer != null) {
            packer.pack(this);
            packer = null;
        }
    }
    
    public void removeNotify() {
        super.removeNotify();
        if(getTableHeader() != null)
            getTableHeader().removeMouseListener(columnAutoResizer);
    }
    
    public void setTableHeader(JTableHeader th) {
        if(getTableHeader() != null)
            getTableHeader().removeMouseListener(columnAutoResizer);
        super.setTableHeader(th);
        // A header set while the table is not showing gets the listener later, in addNotify.
        if(th != null && isShowing())
            th.addMouseListener(columnAutoResizer);
    }
    
    private TablePacker packer = null;
    
    /**
     * Adjusts the widths of the columns to a size sufficient to display
     * the table cells with a margin around them. If the table isn't showing
     * yet, the packing is deferred until it is added to a container.
     *
     * @param margin
     *        The margin around the values
     *
     * @param includeHeader
     *        Currently unused
     *
     * @see TableColumn#sizeWidthToFit
     */
    public void pack(int margin, boolean includeHeader) {
        // The packer is kept until it runs. A later call replaces an earlier pending one.
        packer = new TablePacker(margin, true);
        if(isShowing()) {
            packer.pack(this);
            packer = null;
        }
    }
    
    Action cancelAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // removeEditor drops the editor without stopping it, so the edited value is not
            // stored.
            removeEditor();
        }
        
        public boolean isEnabled() {
            return isEditing();
        }
    };
    
    /**
     * The row resizer
     */
    protected MouseInputAdapter rowResizer;
    
    /**
     * The column resizer
     */
    protected MouseInputAdapter columnResizer = null;
    
    /**
     * Enables or disables the rows/columns resizing feature.
     *
     * @param rowResizable
     *        Enable rows resizing feature
     * @param columnResizable
     *        Enable columns resizing feature
     */
    public void setResizable(boolean rowResizable, boolean columnResizable) {
        if(rowResizable) {
            if(rowResizer == null)
                rowResizer = new TableRowResizer(this);
        } else if(rowResizer != null) {
            // A resizer is detached as both mouse and motion listener and then discarded. Enabling
            // it again creates a new instance.
            removeMouseListener(rowResizer);
            removeMouseMotionListener(rowResizer);
            rowResizer = null;
        }
        if(columnResizable) {
            if(columnResizer == null)
                columnResizer = new TableColumnResizer(this);
        } else if(columnResizer != null) {
            removeMouseListener(columnResizer);
            removeMouseMotionListener(columnResizer);
            columnResizer = null;
        }
    }
    
    /** {@inheritDoc}
    */
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle,
        boolean extend) {
        // While a resize cursor is shown, the press belongs to a resize drag and must not move the
        // selection. The check compares cursor identity against the resizers' shared cursors.
        if(getCursor() == TableColumnResizer.resizeCursor ||
            getCursor() == TableRowResizer.resizeCursor)
            return;
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }
    
    /** {@inheritDoc}
    */
    public boolean editCellAt(int row, int column, EventObject e) {
        // A press that starts a row or column resize never opens a cell editor.
        if(getCursor() == TableColumnResizer.resizeCursor ||
            getCursor() == TableRowResizer.resizeCursor)
            return false;
        return super.editCellAt(row, column, e);
    }
    
    /** {@inheritDoc}
    */
    public boolean getScrollableTracksViewportHeight() {
        // The table stretches to the viewport when its rows are shorter, so the empty area below
        // the last row still belongs to the table.
        return getPreferredSize().height < getParent().getHeight();
    }
    
    /** {@inheritDoc}
    */
    protected void configureEnclosingScrollPane() {
        // With auto-resize off the columns can be narrower than the viewport. The header is
        // wrapped so that a filler paints header-cell borders past the last column.
        if(getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) {
            super.configureEnclosingScrollPane();
            return;
        }
        Container p = getParent();
        if(p instanceof JViewport) {
            Container gp = p.getParent();
            if(gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                JViewport viewport = scrollPane.getViewport();
                // Only the scroll pane whose viewport shows this table is configured.
                if(viewport == null || viewport.getView() != this)
                    return;
                headerPanel.removeAll();
                if(getTableHeader() != null) {
                    headerPanel.add(getTableHeader(), BorderLayout.WEST);
                    headerPanel.add(headerFiller, BorderLayout.CENTER);
                    scrollPane.setColumnHeaderView(headerPanel);
                } else
                    scrollPane.setColumnHeaderView(null);
                Border border = scrollPane.getBorder();
                // A border the application set explicitly is kept. An absent or look-and-feel
                // border is replaced.
                if(border == null || border instanceof UIResource)
                    scrollPane.setBorder(
                        UIManager.getBorder("Table.scrollPaneBorder"));
                viewport.setBackground(getBackground());
            }
        }
    }
    
    private JPanel headerPanel = new JPanel(new BorderLayout());
    private JLabel headerFiller = new JLabel() {
        public Border getBorder() {
            return UIManager.getBorder("TableHeader.cellBorder");
        }
    };

    /** {@inheritDoc}
    */
    protected JTableHeader createDefaultTableHeader() {
        return new XTableHeader(columnModel);
    }
        
    /** {@inheritDoc}
    */
    public void createDefaultColumnsFromModel() {
        TableModel m = getModel();
        if (m != null) {
            // Remove any current columns
            TableColumnModel cm = getColumnModel();
            // Columns are removed from the front until none remain, then one is created per model
            // column in model order.
            while (cm.getColumnCount() > 0)
                cm.removeColumn(cm.getColumn(0));
            // Create new columns from the data model info
            for (int i = 0; i < m.getColumnCount(); i++) {
                TableColumn newColumn = new TableColumn(i);
                newColumn.sizeWidthToFit();
                addColumn(newColumn);
            }
        }
    }
    
    /** {@inheritDoc}
    */
    public String getToolTipText(MouseEvent mouseEvent) {
        String tip = null;
        Point p = mouseEvent.getPoint();
        
        //Locate the renderer under the event location
        int hitColumn = columnAtPoint(p);
        int hitRow = rowAtPoint(p);
        
        if( hitColumn != -1 && hitRow != -1 ) {
            TableCellRenderer renderer = getCellRenderer(hitRow, hitColumn);
            Component component =
                prepareRenderer(renderer, hitRow, hitColumn);
            if(component instanceof JComponent) {
                JComponent jcomponent = (JComponent)component;
                Rectangle cellRect = getCellRect(hitRow, hitColumn, false);
                // When the cell is at least as wide as the renderer wants, no tip is shown at all,
                // not even the table's own tip. For example, a 120 px cell whose value prefers 150
                // px gets a tip.
                if(cellRect.width >= jcomponent.getPreferredSize().width)
                    return null;
                
                //Modify the relative location to make sense to the renderer
                p.translate(-cellRect.x, -cellRect.y);
                
                MouseEvent newEvent = new MouseEvent(
                    jcomponent,
                    mouseEvent.getID(),
                    mouseEvent.getWhen(),
                    mouseEvent.getModifiers(),
                    p.x,
                    p.y,
                    mouseEvent.getClickCount(),
                    mouseEvent.isPopupTrigger() );
                
                tip = jcomponent.getToolTipText(newEvent);
            }
        }
        
        //No tip from the renderer get our own tip
        if( tip == null )
            tip = getToolTipText();
        
        // Every tip, from the renderer or the table, is passed through StringUtil.htmlize with 80
        // as its third argument.
        return tip != null ? StringUtil.htmlize(null, tip, 80, null) : null;
    }
    
    protected boolean hasToolTip(MouseEvent mouseEvent) {
        return getToolTipText() != null || getToolTipText(mouseEvent) != null;
    }
    
    /** {@inheritDoc}
    */
    public Point getToolTipLocation(MouseEvent event)
    {
        // The tip is anchored at the hovered cell's top-left corner, over the truncated value.
        // Returning null lets Swing choose the position.
        int row = rowAtPoint(event.getPoint());
        if( row == -1 )
            return null;
        int column = columnAtPoint(event.getPoint());
        if( column == -1 )
            return null;
        return !hasToolTip(event) ? null :
            getCellRect(row, column, false).getLocation();
    }
    
    /** {@inheritDoc}
    */
    public void tableChanged(TableModelEvent e) {
        // A pending edit is cancelled, not committed, before the model change is applied, so the
        // editor never writes into a row that moved or vanished.
        if(isEditing())
            getCellEditor().cancelCellEditing();
        super.tableChanged(e);
    }
    
    /**
     * Sets the height of the preferred scrollable viewport size so that
     * the given number of rows can be displayed without a scroll bar.
     *
     * @param visibleRowCount
     *        The number of rows that can be displayed in the table,
     *        without a scroll bar
     */
    public void setVisibleRowCount(int visibleRowCount) {
        Dimension psize = getPreferredScrollableViewportSize();
        // The height assumes the uniform getRowHeight() and keeps the current width. For example,
        // 10 rows at 16 px give a height of 160.
        psize.height = visibleRowCount * getRowHeight();
        setPreferredScrollableViewportSize(psize);
    }
}
