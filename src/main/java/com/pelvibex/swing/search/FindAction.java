package com.pelvibex.swing.search;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Position;

/**
 * Incremental search in a component. The action pops a search field over the component that fired it;
 * each change of the text calls {@link #changed} with a null bias, the up and down keys call it with
 * {@link Position.Bias#Backward} and {@link Position.Bias#Forward} to go to the previous or next match.
 * Enter, escape or leaving the field close it.
 * <p>
 * Ctrl+F searches ignoring case, Ctrl+Shift+F matching case.
 */
public abstract class FindAction extends AbstractAction implements DocumentListener {
    private static final Color NOT_FOUND = new Color(255, 200, 200);

    protected boolean ignoreCase;

    private JComponent comp;
    private JTextField searchField = new JTextField();

    public FindAction(boolean ignoreCase) {
        // Two variants with different names and accelerators, so both can be installed on the same
        // component.
        super(ignoreCase ? "Find" : "Find (Match Case)");
        this.ignoreCase = ignoreCase;
        // Ctrl+F ignores case and Ctrl+Shift+F matches it, as the class comment states.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
                ignoreCase ? InputEvent.CTRL_MASK : InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));

        searchField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(1, 3, 1, 3)));
        // Every insertion or removal of text reruns the search from the current item.
        searchField.getDocument().addDocumentListener(this);
        searchField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_UP:
                        search(Position.Bias.Backward);
                        // Consumed so that the key is not processed any further.
                        e.consume();
                        break;
                    case KeyEvent.VK_DOWN:
                        search(Position.Bias.Forward);
                        e.consume();
                        break;
                    case KeyEvent.VK_ENTER:
                    case KeyEvent.VK_ESCAPE:
                        // Enter and escape both close the field and give the focus back to the
                        // searched component, leaving the current match selected.
                        hideSearchField(true);
                        e.consume();
                        break;
                }
            }
        });
        searchField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // Losing the focus closes the field without refocusing, so the focus stays where
                // the user sent it.
                hideSearchField(false);
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        // The event source has to be a JComponent; the field always starts empty here.
        showSearchField((JComponent) e.getSource(), "");
    }

    /**
     * Goes to the match of the text in the component.
     *
     * @param bias null to search from the current item (inclusive), else the direction of the next match
     * @return whether a match was found
     */
    protected abstract boolean changed(JComponent comp, String text, Position.Bias bias);

    /**
     * Returns whether <code>text</code> starts with <code>prefix</code>, ignoring case if this action does.
     */
    protected boolean matches(String text, String prefix) {
        // A null text never matches, and an empty prefix matches any text. A text shorter than the
        // prefix does not match.
        return text != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    void showSearchField(JComponent comp, String text) {
        JRootPane rootPane = comp.getRootPane();
        // A component outside any window gets no search field.
        if (rootPane == null)
            return;
        // The single field may still be showing for another component, so it is removed first.
        hideSearchField(false);
        // Set before setText below, whose document events run the search against this component.
        this.comp = comp;
        JLayeredPane layeredPane = rootPane.getLayeredPane();
        Rectangle visible = comp.getVisibleRect();
        Point p = SwingUtilities.convertPoint(comp, visible.x, visible.y, layeredPane);
        // Half the visible width, kept between 150 and 250: 600 gives 250, 400 gives 200, 200
        // gives 150.
        Dimension size = new Dimension(Math.max(150, Math.min(250, visible.width / 2)), searchField.getPreferredSize().height);
        // Placed just above the top right corner of the visible area. Near the top of the layered
        // pane it is held at 0 and covers the component.
        searchField.setBounds(p.x + Math.max(0, visible.width - size.width), Math.max(0, p.y - size.height), size.width, size.height);
        // The popup layer keeps the field above the normal content.
        layeredPane.add(searchField, JLayeredPane.POPUP_LAYER);
        searchField.setText(text);
        searchField.requestFocusInWindow();
    }

    void hideSearchField(boolean refocus) {
        // Also makes a second call do nothing, such as focusLost after enter has already removed
        // the field.
        if (searchField.getParent() == null)
            return;
        // Kept before comp is cleared so the component can still be refocused below.
        JComponent owner = comp;
        JComponent parent = (JComponent) searchField.getParent();
        parent.remove(searchField);
        // Removing a component does not repaint the area it covered, so that area is repainted
        // here.
        parent.repaint(searchField.getBounds());
        comp = null;
        if (refocus && owner != null)
            owner.requestFocusInWindow();
    }

    private void search(Position.Bias bias) {
        if (comp == null)
            return;
        String text = searchField.getText();
        // Empty text counts as found, so clearing the field restores the normal colour without
        // calling changed.
        boolean found = text.length() == 0 || changed(comp, text, bias);
        searchField.setBackground(found ? UIManager.getColor("TextField.background") : NOT_FOUND);
    }

    public void insertUpdate(DocumentEvent e) {
        search(null);
    }

    public void removeUpdate(DocumentEvent e) {
        search(null);
    }

    /**
     * Attribute changes leave the text unchanged, so they start no search.
     */
    public void changedUpdate(DocumentEvent e) {
    }
}
