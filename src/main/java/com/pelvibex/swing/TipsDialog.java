/*
 * Shows a dialog that steps through a list of HTML tip pages, one at a time, in random order. The
 * constructors shuffle the URLs and build the label, the read-only HTML pane, the
 * Previous/Next/Close buttons and the startup checkbox. They then run the next action once to load
 * the first page. The next and previous actions move urlIndex and reload the pane, and
 * setActionsEnabled keeps both buttons within the array's bounds. The static show method keeps at
 * most one dialog open, and dispose clears that reference.
 */
package com.pelvibex.swing;

import com.pelvibex.util.ArrayUtil;
import com.pelvibex.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class TipsDialog extends JDialog {

    /**
     * Property name fired with the old and new Boolean values whenever the startup checkbox is
     * toggled.
     */
    public static final String PROP_STARTUP = "startup";


    private JCheckBox startupCB = new JCheckBox(I18N.getMessage(TipsDialog.class, "SHOW_TIPS"));
    private JEditorPane editorPane;


    private URL url[];
    /**
     * Index of the page on screen; it starts at -1 so the pre-increment in the next action first
     * lands on 0.
     */
    private int urlIndex = -1;


    /**
     * Creates a new instance of TipsDialog
     */
    public TipsDialog(Frame frame, URL url[], boolean startup) {
        super(frame, I18N.getMessage(TipsDialog.class, "TIP_OF_DAY"));
        initGUI(url, startup);
    }

    public TipsDialog(Dialog dialog, URL url[], boolean startup) {
        super(dialog, I18N.getMessage(TipsDialog.class, "TIP_OF_DAY"));
        this.url = url;
        initGUI(url, startup);
    }

    private void initGUI(URL url[], boolean startup) {
        //shuffle urls.
        ArrayList list = new ArrayList(url.length);
        ArrayUtil.toCollection(url, list);

        Collections.shuffle(list);

        // The list fits in url, so toArray writes the shuffled order back into the caller's own
        // array, which stays reordered afterwards.
        list.toArray(url);
        this.url = url;

        JPanel panel = (JPanel) getContentPane();
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel tipIcon = new JLabel(I18N.getMessage(TipsDialog.class, "DID_YOU_KNOW"), SwingUtil.getImageIcon(TipsDialog.class, "tip"), JLabel.LEFT);
        tipIcon.setFont(tipIcon.getFont().deriveFont(15f));
        panel.add(tipIcon, BorderLayout.NORTH);

        editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        panel.add(new JScrollPane(editorPane), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 5, 0));
        buttonPanel.add(new JButton(previousAction));
        buttonPanel.add(new JButton(nextAction));
        buttonPanel.add(new JButton(closeAction));

        startupCB.setSelected(startup);

        JPanel bp = new JPanel(new BorderLayout());
        bp.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        bp.add(buttonPanel, BorderLayout.EAST);
        bp.add(startupCB, BorderLayout.WEST);
        panel.add(bp, BorderLayout.SOUTH);

        // The action ignores its event, so null is passed; urlIndex goes from -1 to 0. With three
        // URLs, Next stays enabled (0 < 2) and Previous is disabled (0 > 0 is false).
        nextAction.actionPerformed(null);   //set the first tip.

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setSize(564, 343);
        setLocationRelativeTo(null);

        startupCB.getModel().addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The old value is always the opposite of the new one, so ticking the box sends
                // FALSE to TRUE and listeners see every toggle.
                firePropertyChange(PROP_STARTUP, (!startupCB.isSelected() ? Boolean.TRUE : Boolean.FALSE), startupCB.isSelected() ? Boolean.TRUE : Boolean.FALSE);
            }
        });

        //enable key for escape key
        panel.getRootPane().registerKeyboardAction(closeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private boolean isStartup() {
        return startupCB.isSelected();
    }

    private static TipsDialog singleton = null;

    /**
     * When a dialog is already open it is raised and returned, and url and startup are ignored.
     * Otherwise a Frame owner gets the Frame constructor and any other window the Dialog one.
     */
    public static TipsDialog show(Window window, URL url[], boolean startup) {
        if (singleton != null) {
            singleton.toFront();

            return singleton;
        }

        singleton = (window instanceof Frame) ? new TipsDialog((Frame) window, url, startup) :
                new TipsDialog((Dialog) window, url, startup);

        singleton.show();

        return singleton;
    }

    public void dispose() {
        // Cleared first, so the next show call builds a new dialog instead of raising this one.
        singleton = null;
        super.dispose();
    }


    private Action closeAction = new AbstractAction(I18N.getMessage(TipsDialog.class, "CLOSE")) {

        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };


    private Action nextAction = new AbstractAction(I18N.getMessage(TipsDialog.class, "NEXT_TIP")) {

        public void actionPerformed(ActionEvent e) {
            try {
                // A page that fails to load only prints its stack trace; the index has still
                // moved, so the user can step past it.
                editorPane.read(url[++urlIndex].openStream(), null);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }

            setActionsEnabled();
        }
    };

    /**
     * Next is enabled only below the last index and Previous only above 0, which keeps the ++ and
     * -- in the actions inside the array.
     */
    private void setActionsEnabled() {
        nextAction.setEnabled(urlIndex < url.length - 1);
        previousAction.setEnabled(urlIndex > 0);
    }

    private Action previousAction = new AbstractAction(I18N.getMessage(TipsDialog.class, "PREV_TIP")) {

        public void actionPerformed(ActionEvent e) {
            try {
                editorPane.read(url[--urlIndex].openStream(), null);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }

            setActionsEnabled();
        }
    };

    public static void main(String[] args) throws MalformedURLException {
        TipsDialog.show(new JFrame(), new URL[] {new File("D:\\projects\\Studio\\OpenIDE\\src\\com\\fiorano\\openide\\module\\tips\\ExceptionDetails.html").toURL()}, false
        );
    }

}
