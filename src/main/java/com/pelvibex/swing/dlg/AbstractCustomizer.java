/*
 * Base panel for settings dialogs: subclasses fill the content panel, and the base adds OK, Cancel
 * and an initially hidden Maximize button beneath it. OK runs okPressed, which records success,
 * disposes the enclosing window and runs cleanup; Cancel only disposes. Cleanup also runs from
 * removeNotify, and a flag limits the subclass cleanup hook and removeAll to one run.
 * createCustomizer wraps the panel in a dialog whose title is built from the given name, parented
 * to the active window.
 */
package com.pelvibex.swing.dlg;

import com.pelvibex.swing.ActiveWindowTracker;
import com.pelvibex.swing.ExceptionDialog;
import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.layout.EqualsLayout;
import com.pelvibex.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public abstract class AbstractCustomizer extends JPanel {
	/* *******************************************************
	 * Members
	 ************************************************************/
	protected JPanel content = new JPanel(new BorderLayout(10, 10));
	/**
	 * Set only by okPressed and read through isOK, so callers can tell OK apart from Cancel or
	 * closing the window.
	 */
	private boolean okPressed = false;

	protected Action okAction =
		new AbstractAction(
			I18N.getMessage(AbstractCustomizer.class, "LBL_OK_ACTION")) {
			public void actionPerformed(ActionEvent evt) {
				try {
					// An exception from a subclass's okPressed is shown in an exception dialog; if
					// it is thrown before disposing, the window stays open.
					okPressed();
				} catch (Exception ex) {
					ExceptionDialog.notify(ExceptionDialog.EXCEPTION, ex);
				}
			}
		};

	protected Action cancelAction =
		new AbstractAction(
			I18N.getMessage(AbstractCustomizer.class, "LBL_CANCEL_ACTION")) {
			public void actionPerformed(ActionEvent evt) {
				cancelPressed();
			}
		};

	protected Action maximizeAction =
		new AbstractAction(
			I18N.getMessage(AbstractCustomizer.class, "LBL_MAXIMIZE_ACTION")) {
			public void actionPerformed(ActionEvent evt) {
				Dimension screen =
					Toolkit.getDefaultToolkit().getScreenSize();
				Insets screenInsets =
					Toolkit.getDefaultToolkit().getScreenInsets(
						getGraphicsConfiguration());
				Window parent = SwingUtilities.getWindowAncestor(AbstractCustomizer.this);

				// The window fills the screen minus its insets; for example, a 1920x1080 screen
				// with a bottom inset of 40 gives bounds 0, 0, 1920, 1040.
				parent.setBounds(
					screenInsets.left,
					screenInsets.top,
					screen.width - screenInsets.left - screenInsets.right,
					screen.height - screenInsets.top - screenInsets.bottom);
				parent.invalidate();
				parent.validate();

			}
		};

	JButton okButton;
	JButton maximizeButton;


	/* *******************************************************
	 * methods
	 ************************************************************/
	public AbstractCustomizer() {
		super(new BorderLayout(10, 10));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// initComponents runs inside the constructor, so a subclass override executes before that
		// subclass's own field initializers.
		initComponents();
	}

	protected void initComponents() {
		add(content, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}


	public void removeNotify() {
		super.removeNotify();
		// Runs cleanup even when the panel leaves its hierarchy without OK being pressed; the
		// guard in doCleanup makes a second call do nothing.
		doCleanup();
	}

	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new EqualsLayout(5));

		JButton button;

		okButton = new JButton(okAction);
		okButton.setDefaultCapable(true);
		buttonPanel.add(okButton);

		button = new JButton(cancelAction);
        button.setDefaultCapable(true);
		buttonPanel.add(button);

		JPanel result = new JPanel(new BorderLayout());
		maximizeButton = new JButton(maximizeAction);
		result.add(maximizeButton, BorderLayout.WEST);
		// Hidden until setMaximizable(true) is called.
		maximizeButton.setVisible(false);

		result.add(buttonPanel, BorderLayout.EAST);

		return result;
	}

	public void setMaximizable(boolean value) {
		maximizeButton.setVisible(value);
	}

	public void addNotify() {
		super.addNotify();
		// Makes Enter press OK once the panel sits in a root pane.
		getRootPane().setDefaultButton(okButton);

	}

	protected void okPressed() throws Exception {
		// Set before dispose and cleanup, so isOK is already true even if either of them fails.
		okPressed = true;
		SwingUtilities.getWindowAncestor(this).dispose();
		doCleanup();
	}

    public boolean isOK() {
        return okPressed;
    }

	protected void cancelPressed() {
		SwingUtilities.getWindowAncestor(this).dispose();
	}

	public JScrollPane createScroll(JComponent comp) {
		JScrollPane scroll = new JScrollPane(comp);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		return scroll;
	}

	boolean cleanupCalled = false;

	/**
	 * The guard keeps cleanup and removeAll to one run when OK is followed by removeNotify.
	 */
	private void doCleanup() {
		if (!cleanupCalled) {
			cleanupCalled = true;
			cleanup();
			removeAll();
		}
	}

	protected void cleanup() {
	}

    public Component createCustomizer(String name) {
        // create customizer dialog
        JDialog customizerDialog =
                SwingUtil.createDialog(
                        ActiveWindowTracker.findActiveWindow(),
                        I18N.getMessage(AbstractCustomizer.class, "CUSTOMIZER_DIALOG_TITLE", name),
                        true,
                        null,
                        this, false);
        // Closing through the title bar disposes the dialog without setting okPressed, so isOK
        // stays false.
        customizerDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        return customizerDialog;
    }

}
