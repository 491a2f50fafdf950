/*
 * Shows an XML document in a tree table, using a class-wide mapper that registers a node filter
 * for each of five DOM node types (document, element, attribute, text and comment). The
 * constructor styles the table and wires a double-click on column 1 to showValue. showValue parses
 * that cell's text as XML and opens a modal viewer with a tree tab and a source tab; if parsing
 * fails, it shows the raw text read-only instead. main moves itself onto the event dispatch
 * thread, takes the file from the first argument or a chooser, and shows the fully expanded tree
 * in a maximized frame.
 */
package com.pelvibex.swing.treetable;

import com.pelvibex.swing.SwingExtensions;
import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.SwingUtil4;
import com.pelvibex.swing.filechooser.ExtensionFileFilter;
import com.pelvibex.swing.text.EditorUtil;
import com.pelvibex.swing.text.XTextArea;
import com.pelvibex.swing.tree.CodeTreeCellRenderer;
import com.pelvibex.swing.tree.XMLTreeCellRenderer;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLTreeTable extends JTreeTable {
    /**
     * Every instance's renderer shares this mapper, and the static block below fills it before any
     * instance exists.
     */
    protected static XMLInfoSetMapper mapper;

    static {
        mapper = new XMLInfoSetMapper();
        // Each filter is registered under the same node-type constant it was built with.
        mapper.mapFilter(new DOMNodeFilter(Node.DOCUMENT_NODE), Node.DOCUMENT_NODE);
        mapper.mapFilter(new DOMNodeFilter(Node.ELEMENT_NODE), Node.ELEMENT_NODE);
        mapper.mapFilter(new DOMNodeFilter(Node.ATTRIBUTE_NODE), Node.ATTRIBUTE_NODE);
        mapper.mapFilter(new DOMNodeFilter(Node.TEXT_NODE), Node.TEXT_NODE);
        mapper.mapFilter(new DOMNodeFilter(Node.COMMENT_NODE), Node.COMMENT_NODE);
    }


    public XMLTreeTable(XMLTreeTableModel treeTableModel) {
        super(treeTableModel);
        tree.setFont(CodeTreeCellRenderer.CODE_FONT);
        setFont(CodeTreeCellRenderer.CODE_FONT);
        // renderer is an instance field initializer, which runs after super returns and before
        // this body, so it is already set here.
        tree.setCellRenderer(renderer);
        tree.setShowsRootHandles(true);
        setShowGrid(true);
        setGridColor(new Color(234,234,234));
        setIntercellSpacing(new Dimension(1,1));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // double click on the value column opens the value in a viewer
                if(e.getClickCount() > 1 && columnAtPoint(e.getPoint()) == 1) {
                    // rowAtPoint gives -1 for a point below the last row, so the check avoids
                    // asking for a row that does not exist.
                    int row = rowAtPoint(e.getPoint());
                    if(row >= 0) {
                        showValue(row);
                    }
                }
            }
        });
    }



    protected void showValue(int row) {
        // The cell in column 1 is cast to String, so that column is expected to hold text for
        // every row.
        final String xml = (String)getValueAt(row, 1);
        try {
            // Any failure to parse the text as XML is thrown here and sends control to the catch
            // block, which shows the same text unparsed.
            XMLTreeTableModel model = new XMLTreeTableModel(new InputSource(new StringReader(xml)), true);
            XMLTreeTable xmlTable = new XMLTreeTable(model);
            xmlTable.getTree().expandAll();

            // The tabbed pane's UI reads this inset when the pane is created, so the 5-pixel value
            // is set only around that construction and the saved value is put back right after,
            // leaving other tabbed panes unchanged.
            Insets insets = UIManager.getInsets("TabbedPane.contentBorderInsets");
            UIManager.put("TabbedPane.contentBorderInsets", new Insets(5, 5, 5, 5));

            JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
            UIManager.put("TabbedPane.contentBorderInsets", insets);

            tabs.add("Tree", new JScrollPane(xmlTable));

            JEditorPane editorPane = new JEditorPane("text/xml", xml);
            editorPane.setFont(SwingUtil.CODE_FONT);
            editorPane.setEditable(false);
            tabs.add("XML", EditorUtil.createEditorComponent(editorPane));

            JPanel p = new JPanel(new BorderLayout());
            p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            p.add(tabs);

            JDialog dialog =
                        SwingUtil.createDialog(this, "XML Viewer", true, new Dimension(650, 400), p, false);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.show();
        } catch(Exception e) {
            // Fallback for text that is not well-formed XML: a smaller dialog with a read-only
            // text area.
            XTextArea textArea = new XTextArea(xml);
            textArea.setEditable(false);

            JPanel p = new JPanel(new BorderLayout());
            p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            p.add(new JScrollPane(textArea));

            JDialog dialog =
                        SwingUtil.createDialog(this, "XML Viewer", true, new Dimension(550, 300), p, false);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.show();
        }
    }


    /**
     * Empty overrides stop JTable from putting its header into an enclosing scroll pane, so no
     * column header appears when this table is wrapped in one.
     */
    protected void configureEnclosingScrollPane() { }


    protected void unconfigureEnclosingScrollPane() { }


    public static void main(final String[] args) throws Exception {
        // When called off the event dispatch thread, main reruns itself there and waits, then
        // returns. The inner call passes this check and does the work, and its exceptions are
        // printed rather than rethrown.
        if(!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        XMLTreeTable.main(args);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

        try {
            // If the system look and feel cannot be set, the exception is dropped and the default
            // look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch(Exception e) { }

        SwingUtil4.installJIDELicense();
        SwingExtensions.install();

        File file = null;
        if(args.length == 0) {
            JFileChooser chooser = new JFileChooser("Choose XML File");
            chooser.setFileFilter(ExtensionFileFilter.FILTER_XML);
            // Cancelling the chooser ends main without opening a frame.
            if(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
                return;
            file = chooser.getSelectedFile();
        } else
            file = new File(args[0]);

        JFrame f = new JFrame("XMLViewer - " + file.getAbsolutePath());
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The absolute path is passed as the input's system id, so the parser reads the file from
        // that location.
        XMLTreeTableModel model = new XMLTreeTableModel(new InputSource(file.getAbsolutePath()),
                                                        true);
        XMLTreeTable table = new XMLTreeTable(model);
        table.getTree().expandAll();
        f.getContentPane().add(new JScrollPane(table));

        f.setExtendedState(JFrame.MAXIMIZED_BOTH);
        f.setLocationRelativeTo(null);
        f.setVisible(true);

    }
    XMLTreeCellRenderer renderer = new XMLTreeCellRenderer(new DOMDisplayNameConvertor(), mapper, true);

}
