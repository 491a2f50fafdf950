/*
 * Collects throwables reported from any thread and shows them one at a time in a single shared
 * dialog. The dialog has a pager, a plain view with one message, and an expert view that lists
 * each throwable's stack trace. notify queues the work onto the event thread. _notify creates the
 * static singleton when none exists, owned by the active window. __notify appends to the parallel
 * exception and severity lists and grows the pager, and every pager change calls showThrowable.
 * Static keyboard Actions act on the singleton and do nothing while it is null. dispose resets the
 * shared state so the next report builds a new dialog.
 */
package com.pelvibex.swing;

import com.pelvibex.swing.dnd.DNDUtil;
import com.pelvibex.swing.filechooser.XFileChooser;
import com.pelvibex.swing.plaf.blue.BlueishButtonUI;
import com.pelvibex.swing.text.XTextArea;
import com.pelvibex.util.ExceptionUtil;
import com.pelvibex.util.I18N;
import com.pelvibex.util.StringUtil;
import com.pelvibex.util.io.FileUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Instances are created only through _notify; at most one is referenced by the static singleton
 * field at a time.
 */
public class ExceptionDialog extends JDialog {
    /**
     * Each severity is a distinct hex value matched exactly by getIcon and toString, so a combined
     * value such as WARNING | USER (0x0110) falls through to the unknown icon and label, as does
     * UNKNOWN itself.
     */
    public static final int UNKNOWN =       0x0000;
    public static final int INFORMATIONAL = 0x0001;
    public static final int WARNING =       0x0010;
    public static final int USER =          0x0100;
    public static final int EXCEPTION =     0x1000;
    public static final int ERROR =         0x10000;

    /*------------------------------------------------------------------------------------------------------------------
     ------------------------------------------------------- STATIC -------------------------------------------------------
     ------------------------------------------------------------------------------------------------------------------*/
    static {
        // The system property names a class whose handle(Throwable) the AWT event thread calls for
        // exceptions thrown during dispatch; EDTExceptionHandler's implicit public no-argument
        // constructor satisfies that hook.
        System.setProperty ("sun.awt.exception.handler", EDTExceptionHandler.class.getName());
        // When a display is available, the handler is installed from inside a queued Runnable, so
        // Thread.currentThread() is the event dispatch thread at that moment; later dispatch
        // threads do not get it.
        if (!GraphicsEnvironment.isHeadless ())
            EventQueue.invokeLater (new Runnable () {
                public void run () {
                    Thread.currentThread ().setUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler () {
                        public void uncaughtException (Thread t, Throwable e) {
                            EDTExceptionHandler.handle (e);
                        }
                    });
                }
            });
    }

    /**
     * Forwards every throwable it receives with EXCEPTION severity; notify defers the dialog work
     * to the event thread.
     */
    public static class EDTExceptionHandler {
        public static void handle (Throwable e) {
            ExceptionDialog.notify (EXCEPTION, e);
        }
    }

    /**
     * exceptions and severities are parallel lists, and position i in each describes the same
     * report; the pager shows position i as value i + 1.
     */
    private ArrayList exceptions = new ArrayList ();
    private ArrayList severities = new ArrayList ();
    /**
     * Cause chain of the entry currently on screen, replaced in showThrowable and read by the copy
     * and save actions, so those export the visible entry's chain.
     */
    private Throwable[] cause = new Throwable[0];

    /**
     * One-based pager: its maximum is raised to the list size in __notify, and its change listener
     * maps a value back to a list index.
     */
    JPager pager = new JPager (1, 1);
    /**
     * Placeholder texts; showThrowable overwrites both labels before the dialog is first shown.
     */
    JLabel typeLabel = new JLabel ("Information");
    JLabel depthLabel = new JLabel ("Depth: 6");

    /**
     * Its selected state decides which panel sits in cardPanel and which minimum size resize
     * applies.
     */
    JToggleButton expertButton = new JToggleButton (SwingUtil.getImageIcon (ExceptionDialog.class, "expert"));

    /**
     * Holds either normalPanel or expertPanel in its CENTER slot, plus the close-button row in
     * SOUTH.
     */
    JPanel cardPanel = new JPanel (new BorderLayout (0, 5));
    JPanel normalPanel = new JPanel (new GridBagLayout ());
    JPanel expertPanel = new JPanel (new BorderLayout ());

    JLabel iconLabel = new JLabel (SwingUtil.getImageIcon (ExceptionDialog.class, "error"));
    JLabel nameLabel = new JLabel ("java.io.IOException");
    JTextArea messageArea = new JTextArea ();

    JTreePanel treePanel = new JTreePanel (false);

    JButton closeButton = new JButton (I18N.getMessage (ExceptionDialog.class, "CLOSE"));

    /**
     * Index of the entry whose details were last built; -1 means none, so the first showThrowable
     * call always builds.
     */
    int lastIndex = -1;

    /**
     * modal comes from SwingUtil.hasModalDialog in _notify, and the title is replaced on every
     * showThrowable call.
     */
    private ExceptionDialog (Frame owner, boolean modal) {
        super (owner, "Information", modal);
        init ();
    }

    private ExceptionDialog (Dialog owner, boolean modal) {
        super (owner, "Information", modal);
        init ();
    }

    /**
     * Exceptions from building the UI are printed and swallowed, so a failed build leaves a partly
     * built dialog instead of propagating into notify.
     */
    private void init () {
        setDefaultCloseOperation (DISPOSE_ON_CLOSE);
        try {
            jbInit ();
            initListeners ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /*------------------------------------------------------------------------------------------------------------------
     ------------------------------------------------------ UI ------------------------------------------------------
     ------------------------------------------------------------------------------------------------------------------*/
    private void jbInit () throws Exception {
        initNormalPanel ();
        initExpertPanel ();

        cardPanel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
        // Added without a constraint, so BorderLayout puts it in CENTER, the slot the expert
        // toggle swaps.
        cardPanel.add (normalPanel);
        JPanel panel = new JPanel (new BorderLayout (0, 0));
        panel.add (closeButton, BorderLayout.EAST);
        cardPanel.add (panel, BorderLayout.SOUTH);

        getContentPane ().add (cardPanel, BorderLayout.CENTER);
        getContentPane ().add (createStatusBar (), BorderLayout.SOUTH);

        closeButton.setFocusPainted (false);
        // Making Close the default button lets Enter dismiss the dialog.
        getRootPane ().setDefaultButton (closeButton);
    }

    /**
     * Builds the status bar zones in order: the pager, an empty "dummy" label with the "*"
     * constraint, the type and depth labels, then the copy, save and expert buttons. Each button
     * is wrapped in its own BorderLayout panel.
     */
    private StatusBar createStatusBar () {
        StatusBar bar = new StatusBar ();
        bar.addZone ("pager", pager, null);
        bar.addZone ("dummy", new JLabel (), "*");
        bar.addZone ("type", typeLabel, null);
        bar.addZone ("depth", depthLabel, null);

        // copyAction is a static field, initialised before any instance exists; its text is
        // cleared so only the icon shows, and the tooltip carries the label.
        JButton button = new JButton (copyAction);
        button.setText (null);
        button.setFocusPainted (false);
        button.setUI (new BlueishButtonUI ());
        button.setToolTipText (I18N.getMessage (ExceptionDialog.class, "COPY_TO_CLIPBOARD"));

        JPanel panel = new JPanel (new BorderLayout ());
        panel.add (button);
        bar.addZone ("copy", panel, null);

        button = new JButton (saveAction);
        button.setText (null);
        button.setFocusPainted (false);
        button.setUI (new BlueishButtonUI ());
        button.setToolTipText (I18N.getMessage (ExceptionDialog.class, "SAVE_STACKTRACE"));

        panel = new JPanel (new BorderLayout ());
        panel.add (button);
        bar.addZone ("save", panel, null);

        expertButton.setFocusPainted (false);
        expertButton.setUI (new BlueishButtonUI ());
        expertButton.setToolTipText (I18N.getMessage (ExceptionDialog.class, "SHOW_HIDE_DETAILS"));

        panel = new JPanel (new BorderLayout ());
        panel.add (expertButton);
        bar.addZone ("expert", panel, null);
        return bar;
    }

    /**
     * The message area is made read-only, transparent and word-wrapped with the label font, so it
     * reads like a label but wraps long messages.
     */
    private void initNormalPanel () {
        nameLabel.setFont (iconLabel.getFont ().deriveFont (Font.BOLD));
        messageArea.setEditable (false);
        messageArea.setOpaque (false);
        messageArea.setLineWrap (true);
        messageArea.setWrapStyleWord (true);
        messageArea.setFont (iconLabel.getFont ());

        // Grid: icon at column 0, row 0; the bold name to its right; the message below the name
        // with weight 1 in both directions, so it takes all extra space.
        normalPanel.add (iconLabel, new GridBagConstraints (0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets (0, 0, 0, 10), 0, 0));
        normalPanel.add (nameLabel, new GridBagConstraints (1, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets (0, 0, 0, 0), 0, 0));
        normalPanel.add (messageArea, new GridBagConstraints (1, 1, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets (0, 0, 0, 0), 0, 0));
    }

    private void initExpertPanel () {
        JScrollPane pane = new JScrollPane (treePanel);
        // A fixed preferred size keeps long stack traces from making the dialog as large as its
        // content.
        pane.setPreferredSize (new Dimension (300, 200));
        expertPanel.add (pane, BorderLayout.CENTER);
    }

    private void initListeners () {
        // action listeners
        expertButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                cardPanel.remove (expertButton.isSelected ()? normalPanel : expertPanel);
                cardPanel.add (expertButton.isSelected ()? expertPanel : normalPanel);
                cardPanel.revalidate ();
                (expertButton.isSelected ()? treePanel : (JComponent)messageArea).requestFocus ();
                resize ();
            }
        });
        // Converts the one-based pager value to a list index; any value change, from the user or
        // from code, re-renders through showThrowable.
        pager.getModel ().addChangeListener (new ChangeListener () {
            public void stateChanged (ChangeEvent e) {
                showThrowable (pager.getValue () - 1);
            }
        });
        closeButton.addActionListener (closeAction);

        // short cuts
        int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
        // WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire whichever component in the dialog has
        // focus; the Actions reach the dialog only through the static singleton.
        getRootPane ().registerKeyboardAction (closeAction, KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), condition);
        getRootPane ().registerKeyboardAction (firstAction, KeyStroke.getKeyStroke (KeyEvent.VK_F, InputEvent.CTRL_MASK), condition);
        getRootPane ().registerKeyboardAction (lastAction, KeyStroke.getKeyStroke (KeyEvent.VK_L, InputEvent.CTRL_MASK), condition);
        getRootPane ().registerKeyboardAction (previousAction, KeyStroke.getKeyStroke (KeyEvent.VK_P, InputEvent.CTRL_MASK), condition);
        getRootPane ().registerKeyboardAction (nextAction, KeyStroke.getKeyStroke (KeyEvent.VK_N, InputEvent.CTRL_MASK), condition);
        getRootPane ().registerKeyboardAction (detailsAction, KeyStroke.getKeyStroke (KeyEvent.VK_D, InputEvent.CTRL_MASK), condition);
        getRootPane ().registerKeyboardAction (maximizeAction, KeyStroke.getKeyStroke (KeyEvent.VK_X, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), condition);
        getRootPane ().registerKeyboardAction (restoreAction, KeyStroke.getKeyStroke (KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.ALT_MASK), condition);
        getRootPane ().registerKeyboardAction (saveAction, KeyStroke.getKeyStroke (KeyEvent.VK_S, InputEvent.CTRL_MASK), condition);
        getRootPane ().registerKeyboardAction (copyAction, KeyStroke.getKeyStroke (KeyEvent.VK_C, InputEvent.CTRL_MASK), condition);
    }

    /**
     * Unregisters exactly the keystrokes bound in initListeners; the keystroke values must stay in
     * step with that method.
     */
    private void uninstallListeners () {
        // action listeners
        closeButton.removeActionListener (closeAction);

        // short cuts
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_F, InputEvent.CTRL_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_L, InputEvent.CTRL_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_P, InputEvent.CTRL_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_N, InputEvent.CTRL_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_D, InputEvent.CTRL_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_X, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_R, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_S, InputEvent.CTRL_MASK));
        getRootPane ().unregisterKeyboardAction (KeyStroke.getKeyStroke (KeyEvent.VK_C, InputEvent.CTRL_MASK));
    }

    /**
     * Resizes before centring, so the location is computed for the final size, and again once the
     * dialog is shown.
     */
    public void show () {
        resize ();
        this.setLocationRelativeTo (null);
        super.show ();
        resize ();
    }

    /**
     * Each dimension becomes the larger of the preferred and the mode's minimum size. For example,
     * preferred 400x160 in normal mode against a minimum of 435x170 gives 435x170. In normal mode,
     * a second pass recomputes after layout, because the wrapped message may need a different
     * height at the new width.
     */
    private void resize () {
        Dimension pref = super.getPreferredSize ();
        Dimension min = expertButton.isSelected ()? EXPERT_MIN_DIMENSION : NORMAL_MIN_DIMENSION;
        setSize (Math.max (pref.width, min.width), Math.max (pref.height, min.height));
        doLayout ();
        if (!expertButton.isSelected ()) {
            pref = super.getPreferredSize ();
            min = expertButton.isSelected ()? EXPERT_MIN_DIMENSION : NORMAL_MIN_DIMENSION;
            setSize (Math.max (pref.width, min.width), Math.max (pref.height, min.height));
            doLayout ();
        }
    }

    /*------------------------------------------------------------------------------------------------------------------
     -------------------------------------------------- CORE METHODS --------------------------------------------------      
     ------------------------------------------------------------------------------------------------------------------*/

    public static void notify (final int severity, final Throwable thr) {
        // Callable from any thread; creating the dialog and changing its lists happen later on the
        // event thread, in report order.
        SwingUtilities.invokeLater (new Runnable () {
            public void run () {
                _notify (severity, thr);
            }
        });
    }

    /**
     * The first report after creation or dispose builds the dialog. The active window becomes its
     * owner, using the Frame constructor for a Frame and the Dialog constructor for anything else.
     */
    private static void _notify (int severity, Throwable throwable) {
        if (singleton == null) {
            Window wnd = ActiveWindowTracker.findActiveWindow ();
            if (wnd instanceof Frame)
                singleton = new ExceptionDialog ((Frame)wnd, SwingUtil.hasModalDialog ());
            else
                singleton = new ExceptionDialog ((Dialog)wnd, SwingUtil.hasModalDialog ());
        }
        singleton.__notify (severity, throwable);
    }

    /**
     * Appends the report and sets the pager maximum to the new count; for example, a third report
     * makes it 3. If the dialog is already visible the current entry stays on screen; otherwise
     * entry 0 is shown.
     */
    private void __notify (int severity, Throwable throwable) {
        exceptions.add (throwable);
        severities.add (new Integer (severity));
        pager.setMaximum (exceptions.size ());
        if (!isShowing ())
            showThrowable (0);
    }

    /**
     * Exact-match lookup; 0x00020000 shares ERROR's icon, and any other value gets the unknown
     * icon.
     */
    private static Icon getIcon (int severity) {
        switch (severity) {
            case INFORMATIONAL: return SwingUtil.getImageIcon (ExceptionDialog.class, "information");
            case WARNING:       return SwingUtil.getImageIcon (ExceptionDialog.class, "warning");
            case USER:          return SwingUtil.getImageIcon (ExceptionDialog.class, "user");
            case EXCEPTION:     return SwingUtil.getImageIcon (ExceptionDialog.class, "exception");
            case ERROR:
            case 0x00020000:    return SwingUtil.getImageIcon (ExceptionDialog.class, "error");
            default:            return SwingUtil.getImageIcon (ExceptionDialog.class, "unknown");
        }
    }
    /**
     * Same mapping as getIcon, returning localized labels instead of icons.
     */
    public static String toString (int severity) {
        switch (severity) {
            case INFORMATIONAL: return I18N.getMessage (ExceptionDialog.class, "INFORMATION");
            case WARNING:       return I18N.getMessage (ExceptionDialog.class, "WARNING");
            case USER:          return I18N.getMessage (ExceptionDialog.class, "USER_EXCEPTION");
            case EXCEPTION:     return I18N.getMessage (ExceptionDialog.class, "EXCEPTION");
            case ERROR:
            case 0x00020000:    return I18N.getMessage (ExceptionDialog.class, "ERROR");
            default:            return I18N.getMessage (ExceptionDialog.class, "UNKNOWN_EXCEPTION");
        }
    }

    /**
     * Always refreshes the icon, type label and title, whose depth text uses the pager's current
     * value and maximum. The rest is rebuilt only when the index differs from lastIndex.
     */
    private void showThrowable (int index) {
        Throwable throwable = (Throwable)exceptions.get (index);
        int severity = ((Integer)severities.get (index)).intValue();

        String depth = I18N.getMessage (ExceptionDialog.class, "EXCEPTON_LEVEL_STR",
                                        pager.getValue () + "", pager.getMaximum () + "");
        String type = toString (severity);
        iconLabel.setIcon (getIcon (severity));
        typeLabel.setText (type);
        setTitle (type + " " + depth);
        if (lastIndex == index)
            return;

        lastIndex = index;
        // The cause chain is then searched from its last element back to its first, and the first
        // element with a non-null description supplies the message. For a three-element chain
        // where only element 1 has text, i goes 2, then 1, and stops; the name comes from element
        // 1.
        cause = ExceptionUtil.getCauses (throwable);
        depthLabel.setText (I18N.getMessage (ExceptionDialog.class, "DEPTH") + cause.length);

        // Keeps the pager in step when the index came from __notify. If the value changes, the
        // listener calls back with the same index and stops at the lastIndex check.
        pager.setValue (index + 1);
        String message = null;
        int i = cause.length - 1;
        for (; i >= 0; --i) {
            if ((message = ExceptionUtil.toString (cause[i])) != null)
                break;
        }

        // When no element has a description, i ends at -1 and the name falls back to element 0.
        // This relies on the chain having at least one element.
        nameLabel.setText (cause[(i < 0? 0 : i)].getClass ().getName ());
        messageArea.setText ((message != null)? message : I18N.getMessage (ExceptionDialog.class, "NO_DESC_AVAILABLE"));

        updateTreePanel (cause);
        // Opens the dialog on the first rendered entry; later entries are shown within the already
        // visible dialog.
        if (!isShowing ())
            show ();
    }

    /**
     * Rebuilds the expert view with one read-only, code-font text area per throwable in the chain.
     * Each area holds that throwable's own stack trace with CRLF turned into LF, under a title
     * taken from its toString.
     */
    private void updateTreePanel (Throwable[] throwables) {
        treePanel.removeAll ();
        XTextArea area = null;
        for (int i = 0; i < throwables.length; ++i) {
            final JTextArea textArea = new XTextArea ();
            if (area == null)
                area = (XTextArea)textArea;

            textArea.setFont (SwingUtil.CODE_FONT);
            textArea.setText (StringUtil.replaceString (ExceptionUtil.getStackTrace (new Throwable[] {throwables[i]}), "\r\n", "\n"));
            textArea.setEditable (false);
            // The focus listener makes the caret visible, because a non-editable text area does
            // not show it on focus by itself, and keyboard navigation needs it.
            textArea.addFocusListener (new FocusAdapter () {
                public void focusGained (FocusEvent e) {
                    textArea.getCaret ().setVisible (true);
                }

            });
            String key = throwables[i].toString ();
            // Long titles are cut to 85 characters plus "..."; for example, a 120-character string
            // becomes its first 85 characters followed by the ellipsis.
            key = (key.length () > 85)? key.substring (0, 85) + "..." : key;
            // Puts the caret at the start, so each area opens at the top of its trace.
            textArea.setCaretPosition (0);
            treePanel.add (key, textArea);
        }
        treePanel.expandAll (true);
        // Deferred so the scroll to the top-left corner runs after the newly added areas have been
        // laid out.
        SwingUtilities.invokeLater (new Runnable () {
            public void run () {
                treePanel.scrollRectToVisible (new Rectangle (0, 0, 5, 5));
            }
        });
    }

    /**
     * Clears the lists and the chain, and nulls singleton so the next notify builds a fresh dialog
     * owned by whatever window is then active. Until then, every static Action returns without
     * doing anything.
     */
    public void dispose () {
        exceptions.clear ();
        severities.clear ();
        cause = new Throwable[0];
        singleton = null;
        uninstallListeners ();
        super.dispose ();
    }

    /*------------------------------------------------------------------------------------------------------------------
     ------------------------------------------------------ MAIN ----------------------------------------------------
     ------------------------------------------------------------------------------------------------------------------*/
    public static void main (String args[]) throws Exception {
        // Demo: system look and feel, then one WARNING whose very long message exercises word
        // wrapping and the resize logic.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        notify (WARNING, new Exception ("test exception fsdfdsfsdf sfsdf sd fsdf sd fsdf sd fdsf sd fdsf sdfsdf sdf sd fsdf sd fdsf sdfsdf sdfsdf sdfsdf sdfsdf sdf " +
                "test exception fsdfdsfsdf sfsdf sd fsdf sd fsdf sd fdsf sd fdsf sdfsdf sdf sd fsdf sd fdsf sdfsdf sdfsdf sdfsdf sdfsdf sdf" +
                "test exception fsdfdsfsdf sfsdf sd fsdf sd fsdf sd fdsf sd fdsf sdfsdf sdf sd fsdf sd fdsf sdfsdf sdfsdf sdfsdf sdfsdf sdf" +
                "test exception fsdfdsfsdf sfsdf sd fsdf sd fsdf sd fdsf sd fdsf sdfsdf sdf sd fsdf sd fdsf sdfsdf sdfsdf sdfsdf sdfsdf sdf" +
                "test exception fsdfdsfsdf sfsdf sd fsdf sd fsdf sd fdsf sd fdsf sdfsdf sdf sd fsdf sd fdsf sdfsdf sdfsdf sdfsdf sdfsdf sdf" +
                "test exception fsdfdsfsdf sfsdf sd fsdf sd fsdf sd fdsf sd fdsf sdfsdf sdf sd fsdf sd fdsf sdfsdf sdfsdf sdfsdf sdfsdf sdf"));
    }

    /*------------------------------------------------------------------------------------------------------------------
     --------------------------------------------------- CONSTANTS --------------------------------------------------
     ------------------------------------------------------------------------------------------------------------------*/
    private static final Dimension NORMAL_MIN_DIMENSION = new Dimension (425 + 10, 150 + 20);
    /**
     * Minimum sizes used by resize for the expert and normal views, each including 10 pixels of
     * width and 20 of height added to the base size.
     */
    private static final Dimension EXPERT_MIN_DIMENSION = new Dimension (556 + 10, 304 + 20);
    /**
     * The single live dialog: set in _notify, cleared in dispose, and checked for null by every
     * static Action.
     */
    private static ExceptionDialog singleton = null;

    /**
     * First and last jump to the pager's bounds, while previous and next move by one; each change
     * re-renders through the pager listener.
     */
    private static Action firstAction = new AbstractAction ("first") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            singleton.pager.setValue (singleton.pager.getMinimum ());
        }
    };

    private static Action lastAction = new AbstractAction ("last") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            singleton.pager.setValue (singleton.pager.getMaximum ());
        }
    };

    private static Action previousAction = new AbstractAction ("previous") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            singleton.pager.setValue (singleton.pager.getValue () - 1);
        }
    };

    private static Action nextAction = new AbstractAction ("next") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            singleton.pager.setValue (singleton.pager.getValue () + 1);
        }
    };

    /**
     * Clicks the toggle programmatically, so the shortcut runs the same listener as a mouse click.
     */
    private static Action detailsAction = new AbstractAction ("details") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            singleton.expertButton.doClick ();
        }
    };

    /**
     * Shared by Escape and the Close button; dispose also resets the static state.
     */
    private static Action closeAction = new AbstractAction ("close") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            singleton.dispose ();
        }
    };

    /**
     * Name and icon are loaded from DNDUtil's resources. The whole current chain is copied with LF
     * line endings, matching the expert view's text.
     */
    private static Action copyAction = new AbstractAction (I18N.getMessage (DNDUtil.class, "copy"),
                                                           SwingUtil.getImageIcon (DNDUtil.class,  "copy")) {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            String stackTrace = StringUtil.replaceString (ExceptionUtil.getStackTrace (singleton.cause), "\r\n", "\n");
            DNDUtil.transferToClipBoard (new StringSelection (stackTrace), false);
        }
    };

    /**
     * Only in expert mode: the size is the maximum window bounds minus 100 each way, for example
     * 1920x1040 becomes 1820x940, and the dialog is then centred.
     */
    private static Action maximizeAction = new AbstractAction ("maximize") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null || !singleton.expertButton.isSelected ())
                return;
            Rectangle rect = GraphicsEnvironment.getLocalGraphicsEnvironment ().getMaximumWindowBounds ();
            singleton.setSize (rect.width - 100, rect.height - 100);
            singleton.setLocationRelativeTo (null);
            singleton.cardPanel.revalidate ();
            singleton.doLayout ();
        }
    };

    /**
     * Returns to the size resize computes for the current mode and re-centres the dialog.
     */
    private static Action restoreAction = new AbstractAction ("restore") {
        public void actionPerformed (ActionEvent e) {
            if (singleton == null)
                return;
            singleton.resize ();
            singleton.setLocationRelativeTo (null);
            singleton.cardPanel.revalidate ();
        }
    };

    private static Action saveAction = new AbstractAction ("save") {
        // Shared across every use of this static action, so the save dialog proposes the last
        // chosen path; initially stacktrace.txt in FileUtil.DESKTOP_DIR.
        private File file = new File (FileUtil.DESKTOP_DIR, "stacktrace.txt");
        {   // this is initialization block
            // Instance initializer of the anonymous class; the name-only constructor gives no
            // icon, so it is set here.
            putValue (Action.SMALL_ICON, SwingUtil.getImageIcon (ExceptionDialog.class, "save"));
        }

        public void actionPerformed (ActionEvent ev) {
            if (singleton == null)
                return;
            JFileChooser fc = new XFileChooser ();
            fc.setSelectedFile (file);
            if (fc.showSaveDialog (singleton) == JFileChooser.APPROVE_OPTION) {
                FileWriter writer = null;
                try {
                    // The chosen file is stored before writing, so it is remembered even if
                    // writing fails. The trace is written as returned, without the line-ending
                    // change that the copy action makes.
                    writer = new FileWriter (file = fc.getSelectedFile ());
                    String stackTrace = ExceptionUtil.getStackTrace (singleton.cause);
                    writer.write (stackTrace);
                } catch (IOException e) {
                    // Write failures are reported to the user in a message box; closing the writer
                    // in finally still runs after this.
                    JOptionPane.showMessageDialog (singleton, e.getMessage ());
                } finally {
                    try {
                        if (writer != null) {
                            writer.close ();
                        }
                    } catch (IOException e) {
                        e.printStackTrace ();
                    }
                }
            }
        }
    };
}
