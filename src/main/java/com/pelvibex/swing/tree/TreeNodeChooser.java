/*
 * A modal dialog that lets the user pick a leaf of a tree, with typed text narrowing the tree as
 * they type. init gets the tree from the subclass, puts a QuickTreeFilterField's display model in
 * front of the tree's own model, and lays out the field, the scrolled tree and the OK/Cancel
 * buttons. The OK action's enabled state is recomputed through canOK on every selection change and
 * text edit. The up and down arrows in the text field move the selection between leaf rows and
 * wrap around. After the dialog closes, getSelectedNode and getSelectedString return results only
 * if it was closed with OK, and init must have run before the dialog is shown.
 */
package com.pelvibex.swing.tree;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.dlg.AbstractCustomizer;
import com.pelvibex.swing.layout.EqualsLayout;
import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.util.I18N;
import com.pelvibex.util.StringUtil;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.jidesoft.tree.TreeUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class TreeNodeChooser extends JDialog implements TreeSelectionListener, DocumentListener {

	protected TreeNodeChooser(JFrame frame, String title) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is hidden, and the caller can then read the result getters.
		super(frame, title, true);
	}

	protected TreeNodeChooser(JDialog dialog, String title) {
		super(dialog, title, true);
	}

	/**
	 * Creates the tree, which once will be configured and filled in.
	 */
	abstract protected JTree createTree();
	
	/**
	 * Wraps the tree into a scroll component; may be overridden.
	 */
	protected JComponent createScroll(JTree tree) {
		return new JScrollPane(tree);	
	}
	
	abstract protected StringConvertor getStringConvertor();

	protected JTree tree;
	
	/**
	 * Whether typed text alone (without a selected leaf) enables OK.
	 */
	protected boolean allowText = false;

    protected void init() {
		tree = createTree();
		
		// XTree's own incremental search is removed before SearchableUtils installs one on the
		// same tree further down.
		if(tree instanceof XTree)
			((XTree) tree).uninstallIncrementalSearch();		

		final TreeModel model = tree.getModel();
		
		// The filter matches against the subclass's StringConvertor text, the same text
		// getSelectedString returns for a leaf. removeNotify empties the field, so a dialog that
		// is shown again starts unfiltered.
		field = new QuickTreeFilterField(model) {
			protected String convertElementToString(Object element) {
				return TreeNodeChooser.this.getStringConvertor().toString(element);
			}
			
			public void removeNotify() {
				getTextField().setText("");
				super.removeNotify();
			}

		};
		
		field.setFromStart(true);

		// From here on, tree.getModel() is the filtered display model, so every leaf and row check
		// in this class sees only the filtered view.
		tree.setModel(field.getDisplayTreeModel());
		
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		field.setTree(tree);

		SearchableUtils.installSearchable(tree);

		// Every node is expanded so that every leaf has a row, which the up/down actions and the
		// row-based getters depend on.
		TreeUtils.expandAll(tree, true);
		tree.setVisibleRowCount(20);

		// lay out filter field, tree and buttons
		JPanel panel = (JPanel) getContentPane();

		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		panel.setLayout(new BorderLayout(3, 3));

		panel.add(field, BorderLayout.NORTH);
		panel.add(createScroll(tree), BorderLayout.CENTER);
		panel.add(createButtonPanel(), BorderLayout.SOUTH);
			
		installListeners();		
	}
	
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new EqualsLayout(5));

		// okButton has to be assigned here because addNotify makes it the root pane's default
		// button.
		okButton = new JButton(okAction);
		okButton.setDefaultCapable(true);
		buttonPanel.add(okButton);

		final JButton cancelButton = new JButton(cancelAction);
		cancelButton.setDefaultCapable(true);
		buttonPanel.add(cancelButton);
		
		return buttonPanel;		
	}
	
	/**
	 * Stays <code>true</code> unless the dialog was closed with OK.
	 */
	boolean cancelled = true;

	/**
	 * The filter text when the dialog was closed with OK.
	 */
	private String selectedText;

    public void addNotify() {
		super.addNotify();
		getRootPane().setDefaultButton(okButton);	
		// Sets the initial enabled state of OK once the dialog becomes displayable.
		valueChanged(null);
	}

	private void installListeners() {
		SwingUtil.installActions(field.getTextField(), new Action[] {upAction, downAction});

		// Enter in the field calls okAction directly, without going through the button, so
		// okAction checks isEnabled itself.
		field.getTextField().addActionListener(okAction);
		field.getTextField().getDocument().addDocumentListener(this);

		tree.addTreeSelectionListener(this);
		
		tree.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					if (_getSelectedNode() != null) {
						okAction.actionPerformed(null);
					}
				}
			}
		});
		((JPanel)getContentPane()).registerKeyboardAction(new ActionListener() {
            // Escape only hides the dialog and leaves cancelled true, so both getters return null
            // afterwards.
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

    public void setVisible(boolean visible) {
		// Each showing starts out cancelled, so an OK from an earlier showing does not carry over
		// into this one.
		if(visible)
			cancelled = true;
		super.setVisible(visible);
	}	

    private Object _getSelectedNode() {
		final int[] selectionRows = tree.getSelectionRows();
		if (selectionRows != null && selectionRows.length > 0) {
			final TreePath path = tree.getPathForRow(selectionRows[0]);
			final Object obj = path.getLastPathComponent();

			// A selected inner node counts as no selection.
			return tree.getModel().isLeaf(obj) ? obj : null;
		} else {
			return null;
		}
	}

    public Object getSelectedNode() {

		if (cancelled) {
			return null;
		} else {
			return _getSelectedNode();
		}
	}

    public String getSelectedString() {
		if (cancelled) {
			return null;
		} else {
			int selectionRows[] = tree.getSelectionRows();
			// With no selected row, the text captured at OK is returned. For example, with
			// allowText set, typing "abc" and pressing Enter returns "abc".
			if(selectionRows == null || selectionRows.length == 0)
				return selectedText;
			final TreePath path = tree.getPathForRow(tree.getSelectionRows()[0]);
			final Object obj = path.getLastPathComponent();
			// A selected leaf takes precedence over the typed text.
			return tree.getModel().isLeaf(obj) ? getStringConvertor().toString(obj) : selectedText;
		}
	}

    private boolean canOK() {
        // && binds tighter than ||, so OK is enabled when a leaf is selected, or when allowText is
        // set and the text is non-empty.
        return _getSelectedNode() != null || allowText && !StringUtil.isEmpty(field.getTextField().getText());
    }

	Action upAction = new AbstractAction("up") {

		{
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		}

		public void actionPerformed(ActionEvent e) {
			int[] selectionRows = tree.getSelectionRows();

			int startRow = (selectionRows == null || selectionRows.length == 0) ? tree.getRowCount() - 1 : selectionRows[0] - 1;

			if (selectPrevious(startRow, 0))
				return;

			selectPrevious(tree.getRowCount() - 1, Math.max(startRow - 1, 0));
		}

		/**
		 * Selects the nearest leaf row going up from startRow down to rowCount.
		 */
		private boolean selectPrevious(int startRow, int rowCount) {
			for (int row = startRow; row >= rowCount; row--) {
				Object obj = tree.getPathForRow(row).getLastPathComponent();

				if (!tree.getModel().isLeaf(obj))
					continue;

				tree.setSelectionRow(row);
				tree.scrollRowToVisible(row);

				return true;
			}

			return false;
		}
	};

    Action downAction = new AbstractAction("down") {

		{
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
		}

		public void actionPerformed(ActionEvent e) {
			int[] selectionRows = tree.getSelectionRows();

			// Scans downward from the row below the selection, then wraps to rows 0 up to
			// startRow-2. For example, with 10 rows, row 5 selected and leaves at rows 2 and 5,
			// rows 6 to 9 hold no leaf, so the wrap selects row 2.
			int startRow = (selectionRows == null || selectionRows.length == 0) ? 0 : selectionRows[0] + 1;

			if (selectNext(startRow, tree.getRowCount()))
				return;

			selectNext(0, startRow - 1);
		}

		/**
		 * Selects the nearest leaf row going down from startRow, before rowCount.
		 */
		private boolean selectNext(int startRow, int rowCount) {
			for (int row = startRow; row < rowCount; row++) {
				Object obj = tree.getPathForRow(row).getLastPathComponent();

				if (!tree.getModel().isLeaf(obj))
					continue;

				tree.setSelectionRow(row);
				tree.scrollRowToVisible(row);

				return true;
			}

			return false;
		}
	};

    private QuickTreeFilterField field;

    JButton okButton, maximizeButton;

    private Action okAction = new AbstractAction(I18N.getMessage(AbstractCustomizer.class, "LBL_OK_ACTION")) {
    	
    	public void actionPerformed(ActionEvent e) {
    		// Enter and double-click reach this method directly, so a disabled OK has to return
    		// here without closing the dialog.
    		if (!isEnabled())
    			return;
    		cancelled = false;
    		// The text is captured before the field is cleared, because clearing it also resets
    		// the filter.
    		selectedText = field.getTextField().getText();
			field.getTextField().setText("");
    		setVisible(false);
    	}
    };

    private Action cancelAction = new AbstractAction(I18N.getMessage(AbstractCustomizer.class, "LBL_CANCEL_ACTION")) {
    	
    	public void actionPerformed(ActionEvent e) {
			// Cancel clears the filter but leaves cancelled as it is, which is true after
			// setVisible(true).
			field.getTextField().setText("");
    		setVisible(false);
    	}
    };

	public void valueChanged(TreeSelectionEvent e) {
		okAction.setEnabled(canOK());
	}

	// ============ DocumentListener ===============

	public void insertUpdate(DocumentEvent e) {
		// Runs on every edit, including the programmatic clears done by OK, Cancel and
		// removeNotify.
		okAction.setEnabled(canOK());
	}

    public void removeUpdate(DocumentEvent e) {
		okAction.setEnabled(canOK());
	}

    public void changedUpdate(DocumentEvent e) {
		okAction.setEnabled(canOK());
	}
}
