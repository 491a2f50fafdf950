/*
 * A Swing license manager window. It loads .lic files from the default license directory at
 * startup and through Import, and shows each file as a tree node with Servers, Adapters and Tools
 * children. Selecting a node calls populateTable, which refills the shared parameter model tm from
 * fileImpl.getAllLicValues() and registers product names in ListComponentPanel, whose drop-down
 * swaps in a table per module. licDetails, fileImpl's value map and m_validLicenese hold
 * per-license state, and the delete methods clear them together. init() builds the menu and
 * content on m_dialog and creates fileImpl before adding any license, so m_dialog must be set
 * before init() runs.
 */
package com.pelvibex.license.tool;

import com.pelvibex.license.PelvibexLicenseManagerImpl;
import com.pelvibex.swing.ActiveWindowTracker;
import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.dlg.DisposeAction;
import com.pelvibex.swing.table.XTable;
import com.pelvibex.swing.tree.XTree;
import com.pelvibex.util.StringUtil;
import com.pelvibex.util.URLBrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MainPanel
{
    /**
     * Icon for the save button in the machine-info dialog, looked up relative to SwingUtil.
     */
    private static       ImageIcon    saveIcon     = SwingUtil.getImageIcon(SwingUtil.class, "save");

    /**
     * Icon whose image main() puts on the top-level frame.
     */
    private static final ImageIcon    LICENSE_ICON = SwingUtil.getImageIcon(MainPanel.class, "License16");
    /**
     * Maps each loaded license's file name to the value that fileImpl.tokenize() returned for it.
     * Its key set drives duplicate detection on import, the bulk delete, and the Properties handed
     * to the license manager during validation.
     */
    Hashtable                  licDetails   = new Hashtable();
    /**
     * Machine and JVM details, filled once on the first openInfoDlg call and reused after that, so
     * a second open shows the same values.
     */
    Hashtable                  mcDetails    = new Hashtable();
    /**
     * Caches each tree node's validation outcome as a Boolean, so TreeRenderer runs the license
     * manager once per node rather than on every repaint.
     */
    Hashtable                  m_validLicenese = new Hashtable();

    // licence info table
    XTable                     view         = new XTable();

    /**
     * Window that owns the menu bar and content. It is also the parent for every message and file
     * dialog this class opens.
     */
    JDialog                    m_dialog;
    /**
     * Tree root; direct children are license file names, and each of those has exactly three
     * category children.
     */
    DefaultMutableTreeNode     root         = new DefaultMutableTreeNode("Pelvibex Licenses");
    DefaultTreeModel           treeModel    = new DefaultTreeModel(root);
    /**
     * Tree view over treeModel. init() switches it to single selection, and its selection listener
     * drives the parameter table.
     */
    XTree                      licenses     = new XTree(treeModel);
    /**
     * Machine-info dialog, created lazily by openInfoDlg and kept for later opens.
     */
    JDialog                    infoDlg;
    /**
     * Right-hand pane: a drop-down of module names, with the table for the chosen one shown below
     * it.
     */
    ListComponentPanel         listComponentPanel = new ListComponentPanel();

    /**
     * Model behind the main parameter table; cells are read-only. Every per-module table built by
     * populateTable shares this same model.
     */
    DefaultTableModel          tm           = new DefaultTableModel() {
                                                @Override
			    public boolean isCellEditable(int row, int col) {
                                                    return false;
                                                }
                                            };
    /**
     * Reads, tokenizes, saves and deletes license files. It must be created before
     * addLicenseDetails runs, since every add goes through it.
     */
    private ILicenseImpl       fileImpl;
    private JTextArea          infoText;

    public MainPanel()
    {
        init();
    }

    /**
     * Creates its own non-modal dialog on the given frame, installs a DisposeAction on the root
     * pane for the focused window, builds the UI and shows it immediately.
     */
    public MainPanel(JFrame owner)
    {
        m_dialog = new JDialog(owner, "License Manager", false);
        SwingUtil.installActions(m_dialog.getRootPane(), new Action[]{new DisposeAction(false)}, JComponent.WHEN_IN_FOCUSED_WINDOW);
        init();
        m_dialog.show();
    }

    /**
     * Builds the UI into a dialog supplied by the caller, who decides when to show it.
     */
    public MainPanel(JDialog dialog)
    {
        this.m_dialog = dialog;
        init();
    }

    /**
     * Standalone entry point. It puts up an icon-bearing frame as the dialog owner, applies the
     * system look and feel, then runs the modal license dialog.
     */
    public static void main(String[] args)
    {
        ActiveWindowTracker.findActiveWindow();
        JFrame frame = new JFrame("License Manager");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        LICENSE_ICON.setDescription("Pelvibex License Manager");
        frame.setIconImage(LICENSE_ICON.getImage());
        // The frame is placed well off-screen, so showing it below puts no visible window in the
        // screen area.
        frame.setLocation(-1000, -1000);
        try
        {
            // A look-and-feel failure is only printed; the window still opens with the default
            // look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(frame);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The owner frame is made visible only when os.name contains "win" (case-insensitive).
        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)
            frame.setVisible(true);
        // The dialog is modal, so show() blocks until it is closed. The process then exits, even
        // though the frame was set to EXIT_ON_CLOSE.
        JDialog dlg = createLicenseDialog(frame, true);
        dlg.show();
        System.exit(0);
    }

    /**
     * Builds an 800x600 dialog, centred on the screen and disposed on close, and lets a new
     * MainPanel fill it. The panel is not returned; it stays reachable through the listeners it
     * registers on the dialog.
     */
    public static JDialog createLicenseDialog(Frame owner, boolean modal)
    {
        JDialog dlg = new JDialog(owner, "License Manager", modal);
        SwingUtil.installActions(dlg.getRootPane(), new Action[]{new DisposeAction(false)}, JComponent.WHEN_IN_FOCUSED_WINDOW);
        dlg.setSize(800, 600);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.setLocationRelativeTo(null);
        new MainPanel(dlg);
        return dlg;
    }

    public void closeFrame()
    {
       m_dialog.dispose();
    }

    /**
     * Lets the user pick one or more .lic files, starting in the default license directory. Each
     * file is imported with save=true, so it is also written out through fileImpl. Cancelling does
     * nothing.
     */
    public void openLicenses()
    {
        JFileChooser chooser = new JFileChooser(LMConstants.DEFAULT_PATH);
        chooser.setFileFilter(new ExtFileFilter());
        chooser.setMultiSelectionEnabled(true);
        int retVal = chooser.showOpenDialog(m_dialog);
        String details = "";

        if (retVal == JFileChooser.APPROVE_OPTION)
        {
            File[] selFiles = chooser.getSelectedFiles();
            if (selFiles != null)
            {
                for (int i = 0; i < selFiles.length; i++)
                {
                    // Files are processed one at a time. A duplicate name shows an error for that
                    // file only and the loop moves on to the next.
                    addLicenseDetails(selFiles[i], true);
                }
            }
        }
    }


    /**
     * Opens the license request page in the system browser through URLBrowser. Any exception is
     * reported in an error dialog instead of being thrown.
     */
    public void openLink(){
        try
        {
            URLBrowser.displayURL("https://licensing.example/licensing/Login.jsp");
        } catch (Exception e)
        {
            JOptionPane.showMessageDialog(m_dialog, "Unable to connect!! Please try again later", "Request failed", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * Validates the selected license with the license manager and reports success or the exception
     * message in a dialog.
     */
    public void validateLicense() {
    	Properties props = new Properties();
    	// Every loaded license's tokenized data goes into the Properties, not just the selected
    	// one's. The selected name tells the manager which entry to check.
    	props.putAll(licDetails);
    	TreePath licName = licenses.getSelectionPath();
    	// A path count of 2 means root plus one license node. Selecting the root (count 1) or a
    	// category node (count 3) falls through to the "select a valid license" error.
    	if(licName != null && licName.getPathCount() == 2) {
    		PelvibexLicenseManagerImpl licenseManager = new PelvibexLicenseManagerImpl(licName.getLastPathComponent().toString(),props);
    		try
            {
                licenseManager.validateLicense();
                JOptionPane.showMessageDialog(m_dialog, "Licence key validation successful","License key validation", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e)
            {
                JOptionPane.showMessageDialog(m_dialog, e.getMessage(), "License key validation", JOptionPane.ERROR_MESSAGE);
            }
            return;
    	}
    	JOptionPane.showMessageDialog(m_dialog, "Please select a valid license from the tree",
                "Invalid license selected", JOptionPane.ERROR_MESSAGE);
    }

    // Method for displaying Mchine/Server info
    public void openInfoDlg()
    {
        // The dialog is created once and reused on later calls.
        if (infoDlg == null)
        {
            infoDlg = new JDialog(m_dialog, "M/C info");
            SwingUtil.installActions(infoDlg.getRootPane(), new Action[]{new DisposeAction(false)}, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        // If the dialog is already on screen it is only brought forward, and no content is
        // rebuilt.
        if (infoDlg.isShowing())
        {
            infoDlg.setVisible(true);
            return;
        }

        // The details are gathered only while the cache is empty. If the address or processor
        // lookup throws, the OS and JVM entries are already stored, so the cache is non-empty and
        // the lookup is not retried on later opens.
        if (mcDetails.size() == 0)
        {
            SystemInformation info = new SystemInformation();
            mcDetails.putAll(info.printOSDetails());
            mcDetails.putAll(info.printJVMVersion());
            try
            {
                mcDetails.putAll(info.printInetAddresses());
                mcDetails.putAll(info.printNoOfProcs());

            } catch (Exception e)
            {
                JOptionPane.showMessageDialog(m_dialog, "Unable to get info!! Please try again later", "Info fetch failed",
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        // Layout in one column: a save-icon row at the top, the details table filling the middle
        // (weight 1 with fill BOTH), and a Close button at the bottom.
        JPanel infoPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel savePanel = new JPanel(new BorderLayout());
        JButton save = new JButton(saveIcon);
        save.setBorder(null);
        save.setMaximumSize(new Dimension(10, 10));
        savePanel.setMaximumSize(new Dimension(400, 15));
        savePanel.add(save, BorderLayout.EAST);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0.1;
        gbc.weighty = 0.1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        infoPanel.add(savePanel, gbc);
        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveMCInfo();
            }
        });

        // Switching gridy to RELATIVE places each following component below the previous one in
        // column 0.
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // A fresh read-only model is built on each open, so it reflects the current contents of
        // mcDetails.
        DefaultTableModel mcDetailstm = new DefaultTableModel() {
            @Override
		public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        mcDetailstm.setColumnIdentifiers(new Object[]{"Parameter", "Value"});
        // Walks the Hashtable's keys once. The hasMoreElements guard keeps nextElement from being
        // called past the end.
        Enumeration en = mcDetails.keys();
        for (int i = 0; i < mcDetails.size(); i++)
        {
            String obj = en.hasMoreElements() ? (String)en.nextElement() : null;
            if (obj != null)
            {
                mcDetailstm.addRow(new Object[]{obj, mcDetails.get(obj)});
            }
        }

        // XTable is used instead of a plain JTable, matching the other tables in this class.
        XTable mcView = new XTable(mcDetailstm);
        JScrollPane scrollPane = new JScrollPane(mcView);
        gbc.fill = GridBagConstraints.BOTH;
        infoPanel.add(scrollPane, gbc);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeAction();
            }
        });
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.1;
        gbc.weighty = 0.1;
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        infoPanel.add(close, gbc);
        close.setMaximumSize(new Dimension(50, 50));

        infoDlg.getContentPane().add(infoPanel);
        infoDlg.setSize(500, 270);
        infoDlg.setLocationRelativeTo(null);
        infoDlg.show();
    }

    /**
     * Disposes the machine-info dialog. It is wired to the Close button, which exists only after
     * openInfoDlg has built the dialog.
     */
    public void closeAction(){

        infoDlg.dispose();
    }

    // Method to delete item from dir and tree from GUI

    public void delLicense()
    {
        // Takes the selection paths and their row indices together, so selectedRow[i] is the row
        // of selectedPaths[i].
        TreePath[] selectedPaths = licenses.getSelectionPaths();
        int[] selectedRow = licenses.getSelectionRows();

        if (selectedPaths != null && selectedPaths.length > 0)
        {
            for (int i = 0; i < selectedPaths.length; i++)
            {
                // Paths without a parent are the root; the root cannot be deleted and is skipped
                // without asking.
                if (selectedPaths[i].getParentPath() != null)
                {
                    // Confirmation is asked once per selected path. Declining keeps that license
                    // loaded and on disk.
                    if (showConfirmationDialog() == JOptionPane.OK_OPTION)
                    {
                        String key = selectedPaths[i].getLastPathComponent().toString();
                        licDetails.remove(key);
                        // Removing the node through treeModel notifies the tree, so the node and
                        // its three category children disappear from the display.
                        treeModel.removeNodeFromParent((MutableTreeNode)selectedPaths[i].getLastPathComponent());

                        tm.setDataVector(null, new Object[]{"Parameter", "Value"});
                        listComponentPanel.removeAll();

                        // After the row is removed, the row above it is reselected, but never
                        // above row 1. For example, deleting row 4 reselects row 3, and deleting
                        // row 1 reselects row 1, which is the next license or one of its
                        // categories.
                        int selRow = selectedRow[i] > 1 ? selectedRow[i] - 1 : 1;
                        // Reselection runs only while other licenses remain, so an empty tree
                        // leaves the table and module list cleared.
                        if (licDetails.size() > 0)
                        {
                            licenses.scrollPathToVisible(licenses.getPathForRow(selRow));
                            licenses.setSelectionPath(licenses.getPathForRow(selRow));
                            populateTable(licenses.getPathForRow(selRow).getLastPathComponent().toString());
                        }
                        // The file is deleted by its license name. The name is then dropped from
                        // the validity cache and from fileImpl's value map, so the deleted license
                        // no longer shows up in tables.
                        fileImpl.deleteLicense(key);
                        m_validLicenese.remove(key);
                        fileImpl.getAllLicValues().remove(key);
                    }
                }
            }
        } else
        {
            JOptionPane.showMessageDialog(m_dialog, "Please select atleast one license to be removed",
                                          "Invalid selection", JOptionPane.WARNING_MESSAGE);
        }
    }

    // Method to delete all the items from dir and tree from GUI

    public void delAllLicenses()
    {
        // Deletes the file behind every loaded license by name. Unlike delLicense, it asks no
        // confirmation.
        Enumeration en = licDetails.keys();
        while (en.hasMoreElements())
        {
            String path = (String)en.nextElement();
            fileImpl.deleteLicense(path);
        }

        // All in-memory state is cleared after the deletes: the name map, tree, table, module
        // list, validity cache and fileImpl's value map.
        licDetails.clear();
        licenses.removeAll();
        // removeAllChildren changes the nodes without telling the model. setRoot with the same
        // root then makes the tree reload its structure.
        root.removeAllChildren();
        treeModel.setRoot(root);
        tm.setDataVector(null, new Object[]{"Parameter", "Value"});
        listComponentPanel.removeAll();
        m_validLicenese.clear();
        fileImpl.getAllLicValues().clear();
    }

    // Saves the machine info
    public void saveMCInfo()
    {
        // Collects each machine-info entry as a two-element {key, value} array. This is the same
        // row shape fileImpl stores for license values.
        String key, value;
        ArrayList lst = new ArrayList();
        // The loop runs size() times and calls nextElement each time, so the key count and
        // enumeration length must match. Nothing else changes mcDetails during this loop.
        Enumeration en = mcDetails.keys();
        for (int i = 0; i < mcDetails.size(); i++)
        {
            key = (String)en.nextElement();
            value = (String)mcDetails.get(key);
            lst.add(new String[]{key, value});
        }

        // The machine-info dialog is the parent for whatever fileImpl.saveInfo shows.
        fileImpl.saveInfo(infoDlg, lst);

    }

    /**
     * Passes each selected non-root node's stored rows to fileImpl.saveInfo. Nothing happens when
     * the selection is empty.
     */
    public void saveLicInfo()
    {
        String key;
        TreePath[] selectedPaths = licenses.getSelectionPaths();
        int[] selectedRow = licenses.getSelectionRows();

        if (selectedPaths != null && selectedPaths.length > 0)
        {
            for (int i = 0; i < selectedPaths.length; i++)
            {
                // The node label is the lookup key in fileImpl's value map, so a license node
                // supplies its own rows.
                if (selectedPaths[i].getParentPath() != null)
                {
                    key = selectedPaths[i].getLastPathComponent().toString();
                    fileImpl.saveInfo(m_dialog, (ArrayList)fileImpl.getAllLicValues().get(key));
                }
            }
        }
    }


    /**
     * Returns the JOptionPane result. Only OK_OPTION leads delLicense to delete.
     */
    private int showConfirmationDialog()
    {
        return JOptionPane.showConfirmDialog(m_dialog, "Do you want to delete license");
    }

    // Method to fetch license details from a particular File

    private void addLicenseDetails(File file, boolean save)
    {
        String name = file.getName();

        // File names are the identity of a license. A second file with an already-loaded name is
        // refused with an error, and nothing is changed.
        if (licDetails.containsKey(name))
        {
            JOptionPane.showMessageDialog(m_dialog, "A license with the same name already exists!!", "Import failed",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // fileImpl is first pointed at the file and then tokenized. The table it returns is
        // expected to hold an entry under the same file name.
        fileImpl.setLicenseDetails(file,name);
        Hashtable table = fileImpl.tokenize();
        // Hashtable rejects null values, so tokenize's result must contain an entry for name, or
        // this put throws.
        licDetails.put(name, table.get(name));
        populateTable(name);

        // Each license node gets exactly three children, in order: Servers, Adapters, Tools. The
        // tree selection listener and populateTable(String, String) recognise those labels
        // case-insensitively.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(name);
        treeModel.insertNodeInto(node, root, root.getChildCount());
        licenses.scrollPathToVisible(new TreePath(node.getPath()));
        licenses.setSelectionPath(new TreePath(node.getPath()));
        // Selecting the license node above fires the selection listener, which repopulates the
        // table for it. The scroll and select calls on getRoot() below target the tree root, which
        // the listener ignores.
        DefaultMutableTreeNode srvNode = new DefaultMutableTreeNode("Servers");
        treeModel.insertNodeInto(srvNode, node, node.getChildCount());
        licenses.scrollPathToVisible(new TreePath(((DefaultMutableTreeNode) srvNode.getRoot()).getPath()));
        licenses.setSelectionPath(new TreePath(((DefaultMutableTreeNode) srvNode.getRoot()).getPath()));
        DefaultMutableTreeNode toolNode = new DefaultMutableTreeNode("Adapters");
        treeModel.insertNodeInto(toolNode, node, node.getChildCount());
        licenses.scrollPathToVisible(new TreePath(((DefaultMutableTreeNode) toolNode.getRoot()).getPath()));
        licenses.setSelectionPath(new TreePath(((DefaultMutableTreeNode) toolNode.getRoot()).getPath()));
        DefaultMutableTreeNode tManagerNode = new DefaultMutableTreeNode("Tools");
        treeModel.insertNodeInto(tManagerNode, node, node.getChildCount());
        licenses.scrollPathToVisible(new TreePath(((DefaultMutableTreeNode) tManagerNode.getRoot()).getPath()));
        licenses.setSelectionPath(new TreePath(((DefaultMutableTreeNode) tManagerNode.getRoot()).getPath()));
        // save is true for user imports, which write the file through fileImpl. It is false for
        // the startup scan, whose files already sit in the default directory.
        if(save)
        	fileImpl.saveLicenseFile(m_dialog, name, (ArrayList) fileImpl.getAllLicValues().get(name));
    }

    /**
     * Builds the menus, tree, table and split panes on m_dialog, then creates fileImpl. Finally it
     * loads every .lic file in the default directory without re-saving it.
     */
    private void init()
    {
        listComponentPanel.setBorder(new EmptyBorder(0,0,0,0));
        tm.setColumnIdentifiers(new Object[]{"Parameter", "Value"});
        view.setModel(tm);
        // DateRenderer shows Date values as yyyy-MM-dd and turns near or past expiry dates red.
        view.setDefaultRenderer(Object.class, new DateRenderer());
        licenses.setEditable(false);
        licenses.setCellRenderer(new TreeRenderer());
        m_dialog.setSize(800, 600);
        JMenuBar mnuBar = new JMenuBar();
        JMenu menu = new JMenu("License");
        JMenu editMenu = new JMenu("Serial");
        JMenu fileMenu = new JMenu("File");
        JMenuItem importLic = new JMenuItem("Import...");
        JMenuItem enable = new JMenuItem("Enable...");
        JMenuItem deleteLic = new JMenuItem("Delete...");
        JMenuItem deleteAll = new JMenuItem("Delete All...");
        JMenuItem req = new JMenuItem("Request New...");
        JMenuItem mcInfo = new JMenuItem("Machine info...");
        JMenuItem validate = new JMenuItem("Validate License...");
        JMenuItem save = new JMenuItem("Save...");
        JMenuItem close = new JMenuItem("Close...");
        // "Enable..." is created disabled and gets no listener.
        enable.setEnabled(false);
        // Each menu item's listener only delegates to the public method of the same purpose, so
        // those methods can also be called directly.
        importLic.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openLicenses();
            }
        });

        req.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openLink();
            }
        });

        mcInfo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openInfoDlg();
            }
        });
        
        validate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                validateLicense();
            }
        });

        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeFrame();
            }
        });

        deleteLic.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                delLicense();
            }
        });

        deleteAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                delAllLicenses();
            }
        });

        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveLicInfo();
            }
        });
        // Menu order is File (Save, Close) first, then License with the import, delete, request,
        // machine-info and validate entries.
        menu.add(importLic);
        menu.addSeparator();
        menu.add(deleteLic);
        menu.addSeparator();
        menu.add(deleteAll);
        menu.addSeparator();
        menu.add(req);
        menu.addSeparator();
        menu.add(mcInfo);
        menu.addSeparator();
        menu.add(validate);
        fileMenu.add(save);
        fileMenu.addSeparator();
        fileMenu.add(close);
        mnuBar.add(fileMenu);
        mnuBar.add(menu);
        m_dialog.setJMenuBar(mnuBar);
        GridBagConstraints gbc = new GridBagConstraints();
        infoText = new JTextArea("This is info panel...", 10, 15);
        infoText.setEditable(false);
        if (licDetails.size() > 0)
            populateTable((String)licDetails.keys().nextElement());
        // Single selection means the delete and save loops in practice handle one path per call.
        licenses.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        licenses.setShowsRootHandles(true);
        // Routes selections: a category node refreshes the module list for its parent license, any
        // other non-root node refreshes the full parameter view, and the root is ignored.
        licenses.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                // getParentPath() is null only for the root. Matching is by label, so a license
                // file literally named Servers, Adapters or Tools is treated as a category.
                if (e.getPath().getParentPath() != null)
                {
                	if(e.getPath().getLastPathComponent().toString().equalsIgnoreCase("Servers"))
                		populateTable(((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getParent().toString(),"Servers");
                	else if(e.getPath().getLastPathComponent().toString().equalsIgnoreCase("Adapters"))
                		populateTable(((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getParent().toString(),"Adapters");
                	else if(e.getPath().getLastPathComponent().toString().equalsIgnoreCase("Tools"))
                		populateTable(((DefaultMutableTreeNode)e.getPath().getLastPathComponent()).getParent().toString(),"Tools");
                	else
                		populateTable(e.getPath().getLastPathComponent().toString());
                }
            }
        });

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 2;
        gbc.gridwidth = GridBagConstraints.RELATIVE ;
        // Only the tree pane and listComponentPanel end up in the window; the horizontal split
        // puts the tree on the left, its divider starting 350 pixels in.
        JScrollPane leftPane_1 = new JScrollPane(licenses);
        JScrollPane leftPane_2 = new JScrollPane(infoText);
        leftPane_1.setBorder(BorderFactory.createEmptyBorder());
        leftPane_2.setBorder(BorderFactory.createEmptyBorder());
        JSplitPane contentPane_1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listComponentPanel, leftPane_2);
        contentPane_1.setOneTouchExpandable(true);
        contentPane_1.setDividerLocation(350);
        contentPane_1.setBorder(null);
        // listComponentPanel was also passed to contentPane_1 above. A component has one parent at
        // a time, so it ends up under this split.
        JSplitPane contentPane_2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane_1, listComponentPanel);
        contentPane_2.setOneTouchExpandable(true);
        contentPane_2.setDividerLocation(350);
        Dimension minSize = new Dimension(100,50);
        listComponentPanel.setMinimumSize(minSize);
        leftPane_2.setMinimumSize(minSize);
        gbc.weightx = .2;
        gbc.weighty = .2;
        gbc.gridheight = 2;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The split pane is added to the default BorderLayout centre of the dialog's content pane;
        // the constraints in gbc are not passed along.
        m_dialog.getContentPane().add(contentPane_2);

        // creating the fileIMpl instance to read files
        fileImpl = new LicenseFileImpl(m_dialog);

        // If the directory is missing or unreadable, listFiles returns null and no license is
        // loaded.
        File licDir = new File(LMConstants.DEFAULT_PATH);
        File[] files = licDir.listFiles(new LicenseFileFilter());
        if (files != null)
            for (int i = 0; i < files.length; i++)
            {
                // Files are loaded in the order listFiles returns them. Each one is added to the
                // tree and shown in turn, so the last file loaded is the one displayed after
                // startup.
                addLicenseDetails(files[i],false);
            }
    }


    /**
     * Shows the modules of one category of license type. The module list is cleared first. Only
     * the branch whose name matches str runs, so an unknown category leaves the list empty.
     */
    private void populateTable(String type, String str)
    {
    	listComponentPanel.removeAll();
    	if(str.equalsIgnoreCase("Adapters"))
    	{
    		LicenseInfoPanel panel = new LicenseInfoPanel();
    		panel.init();
    		panel.populateLicenseInfo(type, str);
    	}
    	if(str.equalsIgnoreCase("Servers"))
    	{
    		LicenseInfoPanel panel = new LicenseInfoPanel();
    		panel.init();
    		panel.populateLicenseInfo(type, str);
    	}
    	if(str.equalsIgnoreCase("Tools"))
    	{
    		LicenseInfoPanel panel = new LicenseInfoPanel();
    		panel.init();
    		panel.populateLicenseInfo(type, str);
    	}
    }

    /**
     * Holds a read-only parameter model for one category view. Its own table is never placed in
     * the window; its model is what the per-module tables display.
     */
    class LicenseInfoPanel {
    	XTable licenseView = new XTable();
    	DefaultTableModel licenseTm = new DefaultTableModel() {
            @Override
		public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        /**
         * Must run before populateLicenseInfo so that licenseView has the column headers and date
         * renderer.
         */
        void init()
        {
        	licenseTm.setColumnIdentifiers(new Object[]{"Parameter", "Value"});
            licenseView.setModel(licenseTm);
            licenseView.setDefaultRenderer(Object.class, new DateRenderer());
        }

        /**
         * Fills licenseTm from the stored rows of license type, like populateTable(String).
         * Product names come from the category lookup in fileImpl instead of the Products value,
         * and each name becomes one drop-down entry showing licenseTm.
         */
        void populateLicenseInfo(String type, String str)
        {
        	Vector vector = new Vector();
        	// Rows are {name, value} String arrays. A missing license leaves the table empty and
        	// adds no modules.
        	ArrayList info = (ArrayList)fileImpl.getAllLicValues().get(type);
        	if (info != null)
                for (int i = 0; i < info.size(); i++)
                {
                    if (info != null)
                    {
                        Object obj = ((String[])info.get(i))[1];
                        if (obj != null)
                        {
                            // Expiration values are stored as Dates so the renderer can colour
                            // them. The literal "never", in any case, is kept as text.
                            if ("Expiration".equalsIgnoreCase(((String[])info.get(i))[0]))
                            {
                                SimpleDateFormat bFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String s = ((String)obj).trim();
                                try
                                {
                                    // The row is added first and filled through the view. If
                                    // parsing fails, the row keeps its name with an empty value
                                    // and an error dialog appears.
                                    licenseTm.addRow(new Object[]{null});
                                    int selRow = licenseView.getRowCount() - 1; 
                                    licenseView.setValueAt(((String[])info.get(i))[0], selRow, 0);
                                    // For example, "2030-01-15" becomes a Date for 15 January
                                    // 2030, while "Never" stays a string.
                                    if(s.equalsIgnoreCase("never"))
                                    {
                                    	 licenseView.setValueAt(s, selRow, 1);
                                    }
                                    else
                                    {
                                    	licenseView.setValueAt(bFormat.parse(s), selRow, 1);
                                    }
                                } catch (ParseException e)
                                {
                                    JOptionPane.showMessageDialog(m_dialog, "Unable to parse expiry date!! Please contact " +
                                                                  "licensing@vendor.example!!", "License parsing failed",
                                                                  JOptionPane.ERROR_MESSAGE);
                                }
                            } else if ("Products".equalsIgnoreCase(((String[])info.get(i))[0]))
                            {
                            	// Each category asks fileImpl for its own comma-separated name
                            	// list. For example, "A,B" from getAdapterNames yields the modules
                            	// A and B.
                            	String prodNames = "";
                            	if(str.equalsIgnoreCase("Adapters"))
                            	{
                            		prodNames = fileImpl.getAdapterNames(type);
                            	}
                            	else if(str.equalsIgnoreCase("Servers"))
                            	{
                            		prodNames = fileImpl.getServerNames(type);
                            	}
                            	else if(str.equalsIgnoreCase("Tools"))
                            	{
                            		prodNames = fileImpl.getToolNames(type);
                            	}
                            	
                            	// An empty lookup adds no modules, but the Products row itself is
                            	// still added below.
                            	if (!StringUtil.isEmpty(prodNames))
            			     	{
                            		StringTokenizer stk = new StringTokenizer(prodNames,",");
                            		String el = null;
                            		while(stk.hasMoreElements())
                            		{
                            			el = (String)stk.nextElement();
                            			if (!StringUtil.isEmpty(el))
                                			vector.add(el);
                            		}
                            	}
                                // The raw Products value is kept in the table alongside the
                                // derived module names.
                                licenseTm.addRow(new Object[]{((String[])info.get(i))[0], obj});
                            } else
                                licenseTm.addRow(new Object[]{((String[])info.get(i))[0], obj});
                        }
                    }
                }
        	// Each module gets its own XTable on the shared licenseTm, so every drop-down entry
        	// shows the same parameter rows.
        	for (int i = 0;i < vector.size(); i++) {
				
        		XTable table = new XTable();
        		table.setModel(licenseView.getModel());
				listComponentPanel.add((String) vector.get(i), table);
			}
        }
    }
    
    // Populates the license info table for the given license
    private void populateTable(String type)
    {
        // Clears both the table and the module list, so a missing license leaves the right pane
        // empty.
        tm.setDataVector(null, new Object[]{"Parameter", "Value"});
        listComponentPanel.removeAll();
        Vector vector = new Vector();
        // The stored rows are {name, value} String arrays keyed by license name. A null value
        // skips the row entirely.
        ArrayList info = (ArrayList)fileImpl.getAllLicValues().get(type);
        if (info != null)
            for (int i = 0; i < info.size(); i++)
            {
                if (info != null)
                {
                    Object obj = ((String[])info.get(i))[1];
                    if (obj != null)
                    {
                        // The same Expiration rule as in LicenseInfoPanel: parse as yyyy-MM-dd,
                        // keep "never" as text, and report a parse failure while leaving a row
                        // with no value.
                        if ("Expiration".equalsIgnoreCase(((String[])info.get(i))[0]))
                        {
                            SimpleDateFormat bFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String s = ((String)obj).trim();
                            try
                            {
                                // The row is added empty and filled through view.setValueAt, which
                                // maps the last view row to the newly added model row.
                                tm.addRow(new Object[]{null});
                                int selRow = view.getRowCount() - 1; 
                                view.setValueAt(((String[])info.get(i))[0], selRow, 0);
                                if(s.equalsIgnoreCase("never"))
                                {
                                	 view.setValueAt(s, selRow, 1);
                                }
                                else
                                {
                                	view.setValueAt(bFormat.parse(s), selRow, 1);
                                }
                            } catch (ParseException e)
                            {
                                JOptionPane.showMessageDialog(m_dialog, "Unable to parse expiry date!! Please contact " +
                                                              "licensing@vendor.example!!", "License parsing failed",
                                                              JOptionPane.ERROR_MESSAGE);
                            }
                        } else if ("Products".equalsIgnoreCase(((String[])info.get(i))[0]))
                        {
                        	// Module names are taken from the Products value itself, unlike the
                        	// category view, which asks fileImpl.
                        	String prodNames = (String) obj;
                        	// entries are ':'-separated; the product name is the part before the first ';'
                        	StringTokenizer stk = new StringTokenizer(prodNames,":");
                        	StringTokenizer stk1;
                        	String numberComponents = "";
                        	String el = null;
                        	String productName = "";
                        	// Worked example: "(A;1):(B;2):(C)" splits on ':' into "(A;1)",
                        	// "(B;2)" and "(C)". The part before ';' gives "(A", "(B" and "(C)",
                        	// and stripping the brackets leaves A, B and C.
                        	while (stk.hasMoreTokens())
                        	{
                        		el = (String)stk.nextElement();
                        		stk1 = new StringTokenizer(el,";");
                        		// A token with no ';' is taken whole, so both a leading '(' and a
                        		// trailing ')' can occur and are stripped.
                        		productName = (String)stk1.nextElement();
                        		if (!StringUtil.isEmpty(productName))
                        		{
                        			// Only one bracket is removed at each end.
                        			if(productName.startsWith("("))
                        				productName = productName.substring(1);
                        			if(productName.endsWith(")"))
                        				productName = productName.substring(0, productName.length()-1);
                        			vector.add(productName);
                        		}
                        	}
                            // The Products row keeps the original unsplit string.
                            tm.addRow(new Object[]{((String[])info.get(i))[0], obj});
                        } else
                            tm.addRow(new Object[]{((String[])info.get(i))[0], obj});
                    }
                }
            }
        // Adds one entry per parsed product, each showing a new XTable bound to tm. A product
        // listed twice adds two combo entries, but the component map keeps only the later table.
        for (int i = 0;i < vector.size(); i++) {
			
			XTable table = new XTable();
			table.setModel(view.getModel());
			listComponentPanel.add((String) vector.get(i), table);
		}
    }

    // Renderer to show expiry date in different colr with in 7days

    class DateRenderer extends DefaultTableCellRenderer
    {
        /**
         * Display format for Date cells, matching the input format of the Expiration field.
         */
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        /**
         * Foreground saved before turning red, so the next cell drawn by this shared renderer can
         * be reset to it.
         */
        Color oldColor       = null;

        public DateRenderer()
        {
            super();
        }

        /**
         * The renderer component is reused for every cell, so the saved colour is restored first.
         * Without that, one red cell would leave every later cell red.
         */
        protected void setValue(Object value)
        {
            // oldColor stays null until the first red date, so cells drawn before then keep the
            // current foreground.
            if (oldColor != null)
                setForeground(oldColor);

            if (value instanceof Date)
            {
                // The threshold is now plus 7*24*60*60*1000 = 604,800,000 ms, which fits in an
                // int. Any date before that is red, including dates already past; for example, a
                // date two days ahead is red and one ten days ahead is not.
                if (((Date)value).before(new Date(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000)))
                {
                    oldColor = getForeground();
                    setForeground(Color.RED);
                }
                // Dates are shown as text in yyyy-MM-dd; other values, including "never", are
                // shown unchanged.
                super.setValue(formatter.format(value));
            } else
                super.setValue(value);
        }
    }

    /**
     * Marks licenses that fail validation in bold red. The outcome is cached per node in
     * m_validLicenese.
     */
    class TreeRenderer extends DefaultTreeCellRenderer
    {
        @Override
		public Component getTreeCellRendererComponent(JTree tree, Object val, boolean sel, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus)
        {
        	Component comp = super.getTreeCellRendererComponent(tree, val, sel, expanded, leaf, row, hasFocus);
        	// The root has no parent and is drawn unchanged.
        	if(((DefaultMutableTreeNode)val).getParent() == null)
        	{
        		return comp;	
        	}
            // Only nodes whose label names an existing file in the default directory are
            // validated. Other nodes, such as the category children, draw normally.
            File file = new File(LMConstants.DEFAULT_PATH + File.separator + val.toString());
            if(!file.exists())
            	return comp;
        	// The first render of a node validates it and stores true or false. Later repaints
        	// reuse the stored value.
        	if(m_validLicenese.get(val) == null)
            {
        		PelvibexLicenseManagerImpl licManager = new PelvibexLicenseManagerImpl(val.toString());
                try
                {
                    licManager.validateLicense();
                    // The cache key is the node object passed in as val, not its label.
                    m_validLicenese.put(val, true);
                } catch (Exception e)
                {
                	if(comp instanceof TreeRenderer)
                		((TreeRenderer)comp).setToolTipText(e.getMessage());
                    m_validLicenese.put(val, false);
                }
            }
            // A cached false turns the label red and bold. A valid node keeps the colours the
            // superclass set.
            if (!((Boolean)m_validLicenese.get(val)))
            {
                comp.setForeground(java.awt.Color.RED);
                comp.setFont(comp.getFont().deriveFont(Font.BOLD));
            }
			return comp;

        }
    }

    /**
     * Filter for the startup directory scan. It accepts only names ending in ".lic", matched
     * case-sensitively.
     */
    class LicenseFileFilter implements java.io.FileFilter
    {
        public boolean accept(File f)
        {
            if (f.getName().endsWith(".lic"))
                return true;
            return false;
        }
    }

    /**
     * Chooser filter that lets directories through, so the user can still navigate, and otherwise
     * shows only files ending in ".lic".
     */
    class ExtFileFilter extends FileFilter
    {
        @Override
		public String getDescription()
        {
            return "License Files";
        }

        @Override
		public boolean accept(File f)
        {
            // Directories must pass, or the chooser could not open subfolders.
            if (f.isDirectory() || f.getName().endsWith(".lic"))
            {
                return true;
            }
            return false;
        }
    }
    
    /**
     * A drop-down of module names above an area that shows the component registered for the
     * selected name.
     */
    @SuppressWarnings("serial")
	private class ListComponentPanel extends JPanel
    {
       /**
        * When the combo joins a displayed hierarchy, it selects its first item if it has any. That
        * fires the selection listener, which shows the first module.
        */
       private JComboBox            componentNameList = new JComboBox()
                                                          {
                                                              @Override
			    public void addNotify()
                                                              {
                                                                  if (getItemCount() > 0)
                                                                      setSelectedIndex(0);
                                                                  super.addNotify();
                                                              }
                                                          };
       private JPanel               componentPanel    = new JPanel();
       /**
        * Maps each name to its component. Entries are only removed by removeAll.
        */
       private HashMap              componentMap      = new HashMap();

        /**
         * Lays out the label and combo at the top and the component area in the centre.
         * ComboSelectionListener is registered as the combo's only action listener.
         */
        public ListComponentPanel()
        {
            componentNameList.setModel(new DefaultComboBoxModel());
            componentPanel.setLayout(new BorderLayout(0, 10));
            JPanel cxBoxContainer = new JPanel(new BorderLayout());
            JLabel dispLabel = new JLabel("Select License Module Name From Drop Down", JLabel.CENTER);
            dispLabel.setFont(dispLabel.getFont().deriveFont(Font.BOLD));
            dispLabel.setOpaque(true);
            dispLabel.setBackground(componentNameList.getBackground());
            cxBoxContainer.add(dispLabel, BorderLayout.NORTH);
            cxBoxContainer.add(componentNameList, BorderLayout.CENTER);
            setLayout(new BorderLayout());
            add(cxBoxContainer, BorderLayout.NORTH);
            add(componentPanel, BorderLayout.CENTER);
            componentNameList.addActionListener(new ComboSelectionListener()); 
            
        }

        /**
         * Selecting index 0 fires the selection listener. The combo must hold at least one item,
         * since setSelectedIndex(0) throws on an empty list.
         */
        public void updateWithChanges()
        {
            componentNameList.setSelectedIndex(0);
        }

        /**
         * Registers a component under name and appends name to the drop-down. A repeated name
         * replaces the map entry but adds a second combo item.
         */
        public void add(String name, JComponent component)
        {
            componentMap.put(name, component);
            // Takes getActionListeners()[0] as the selection listener, so ComboSelectionListener
            // must stay the first registered action listener. Adding the first item auto-selects
            // it, which would otherwise fire the listener.
            ActionListener cxBoxSelListener = componentNameList.getActionListeners()[0];			// Detach the selection listener while adding
            componentNameList.removeActionListener(cxBoxSelListener);							// Remove the actionlistener to the combobox
            ((DefaultComboBoxModel)componentNameList.getModel()).addElement(name);
            componentNameList.addActionListener(cxBoxSelListener);
        }

        
          
        /**
         * Shows the mapped component when the selection changes. It remembers the last selection
         * so a repeated event for the same item does nothing.
         */
        private class ComboSelectionListener implements ActionListener
        {
        	Object prevSelectedobj = null;
            public void actionPerformed(ActionEvent e)
            {
                Object selObject = componentNameList.getSelectedItem();
                // On the first event, the selection is recorded and still shown. After that, an
                // event for the item already shown returns early.
                if(prevSelectedobj == null)
                {
                    prevSelectedobj = selObject;
                }
                else if(prevSelectedobj.equals(selObject))
                {
                    return;
                }
                else
                {
                	prevSelectedobj = selObject;
                }
                // Only one module component is shown at a time; revalidate lays out the component
                // area again after the swap.
                componentPanel.removeAll();
                componentPanel.add((JComponent)componentMap.get(selObject));
                componentPanel.revalidate();
            }
        }

        /**
         * Clears the drop-down, the shown component and the map, but keeps the label and combo
         * layout in place because super.removeAll is not called.
         */
        @Override
		public void removeAll()
        {
            // The listener is detached while the items are removed, so emptying the model does not
            // fire a selection event.
            ActionListener cxBoxSelListener = this.componentNameList.getActionListeners()[0];
            componentNameList.removeActionListener(cxBoxSelListener);
            ((DefaultComboBoxModel)componentNameList.getModel()).removeAllElements();
            componentNameList.addActionListener(cxBoxSelListener);
            componentPanel.removeAll();
            // Removes every map entry through the iterator, which leaves the map empty, the same
            // as clear().
            Iterator it = componentMap.keySet().iterator();
            while(it.hasNext())
            {
                it.next();
                it.remove();
            }
        }
    }
}
