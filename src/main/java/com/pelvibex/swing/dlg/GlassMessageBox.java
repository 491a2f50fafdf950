/*
 * Shows a tooltip-styled message box on a component's root glass pane, with a bold title above
 * read-only message text. Static fields remember the one box currently shown and its parent.
 * showMessage first removes every GlassMessageBox from the parent's glass pane and then places a
 * new one through the inherited showOnGlassPane; hideMessages clears both the glass pane and the
 * static state.
 */
package com.pelvibex.swing.dlg;

import com.pelvibex.swing.SwingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class GlassMessageBox extends GlassBox {
    private static Icon infoIcon = SwingUtil.getImageIcon(GlassMessageBox.class, "error.gif");
    private static Icon warningIcon = SwingUtil.getImageIcon(GlassMessageBox.class, "warning.gif");

    protected int messageType;
    protected Color borderColor = Color.blue;
    protected String title, message;
    protected JTextArea messageArea;
    /**
     * Static and shared by all instances, so only one box is tracked at a time across all windows.
     */
    protected static GlassMessageBox currentMessageBox;
    protected static JComponent currentParent;

    public GlassMessageBox(int type, String title, String msg) {

        super(0.95f);
        this.messageType = type;
        this.title = title;
        message = msg;

        // default title depends on the message type
        if (title == null) {
            // Any other type, such as PLAIN_MESSAGE, leaves title null; string concatenation then
            // makes the label read null followed by a colon.
            switch (type) {
                case JOptionPane.ERROR_MESSAGE:
                    this.title = "Error";
                    break;
                case JOptionPane.INFORMATION_MESSAGE:
                    this.title = "Information";
                    break;
                case JOptionPane.WARNING_MESSAGE:
                    this.title = "Warning";
                    break;
            }
        }

        initUI();
    }

    public void setMessage(String msg) {
        message = msg;
        // messageArea is created by initUI in the constructor, so this works on any constructed
        // box.
        messageArea.setText(msg);
    }

    private void initUI() {
        setBorder(UIManager.getBorder("ToolTip.border"));
        setBackground(UIManager.getColor("ToolTip.background"));

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(layout);

        // create title
        JLabel titleLabel = new JLabel(title + ":");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(2, 4, 0, 2);
        layout.setConstraints(titleLabel, gbc);
        add(titleLabel);

        // create box
        Box box = new Box(BoxLayout.X_AXIS);
        // The title took the first cell through relative placement; the box goes explicitly to
        // column 0, row 1, directly beneath it.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(2, 2, 2, 2);
        layout.setConstraints(box, gbc);
        add(box);

        box.add(Box.createHorizontalStrut(4));
        box.add(new Box(BoxLayout.Y_AXIS));

        // create message area
        messageArea = new JTextArea(message);
        // Transparent and read-only so the text sits on the tooltip background like a label, while
        // newlines still split it into several lines.
        messageArea.setOpaque(false);
        messageArea.setEditable(false);

        box.add(messageArea);
    }

    // show message
    public static void showMessage(int type, String title, String msg, JComponent parent) {
        // Uses position 0,0 and alignX 1; showOnGlassPane interprets these values.
        showMessage(type, title, msg, parent, 0, 0, 1);
    }

    public static void showMessage(int type, String title, String msg, JComponent parent, int x, int y, int alignX) {
        JRootPane root = parent.getRootPane();
        Container glassPane = (Container) root.getGlassPane();

        if (currentParent != parent) {
            hideMessages(parent);
            currentMessageBox = new GlassMessageBox(type, title, msg);
            currentMessageBox.showOnGlassPane(glassPane, parent, x, y, alignX);
        } else {
            hideMessages(parent);
            currentMessageBox = new GlassMessageBox(type, title, msg);
            currentMessageBox.showOnGlassPane(glassPane, parent, x, y, alignX);
        }

        // Assigned after the box is shown, because hideMessages resets currentParent to null.
        currentParent = parent;
    }

    // hide messages
    public static void hideMessages(JComponent parent) {
        // Drops the static references regardless of which parent is passed.
        currentParent = null;
        currentMessageBox = null;

        // parent must already sit inside a root pane, or this lookup has nothing to return.
        JRootPane root = parent.getRootPane();
        Container glassPane = (Container) root.getGlassPane();

        Component[] comps = glassPane.getComponents();
        for (int i = 0; i < comps.length; i++) {
            // Every GlassMessageBox on this root's glass pane is removed, tracked or not; other
            // components on the glass pane and boxes in other windows stay.
            if (comps[i] instanceof GlassMessageBox) glassPane.remove(comps[i]);
        }

        // The repaint erases the removed boxes, because remove alone does not redraw the area they
        // covered.
        glassPane.repaint();        
    }
}
