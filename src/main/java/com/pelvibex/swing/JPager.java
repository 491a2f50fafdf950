/*
 * Shows a page position as buttons around an "n of m" label, all driven by one BoundedRangeModel
 * from 1 to maximum with extent 0. Buttons only call setValue, and the model clamps the value and
 * notifies stateChanged. stateChanged rewrites the label and enables each button only when it can
 * still move. The view therefore follows any change to the model, including changes made through
 * getModel.
 */
package com.pelvibex.swing;

import com.pelvibex.swing.plaf.blue.BlueishButtonUI;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pages through 1..maximum: first, previous, "n of m", next and last.
 */
public class JPager extends JPanel implements ChangeListener {
    private BoundedRangeModel model;
    private JLabel label = new JLabel();
    /**
     * The step codes mean that -2 and 2 jump to the ends and -1 and 1 move one page; the buttons
     * are built before the constructor body runs and only read the model when clicked.
     */
    private JButton first = createButton("\u00ab", -2);
    private JButton previous = createButton("\u2039", -1);
    private JButton next = createButton("\u203a", 1);
    private JButton last = createButton("\u00bb", 2);

    public JPager(int value, int maximum) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The maximum is raised to at least 1 so that the range is never empty; the value must lie
        // in 1..max(1, maximum) or DefaultBoundedRangeModel throws IllegalArgumentException.
        model = new DefaultBoundedRangeModel(value, 0, 1, Math.max(1, maximum));
        model.addChangeListener(this);
        add(first);
        add(previous);
        add(label);
        add(next);
        add(last);
        // The listener is added after the model is built, so the first label text and button
        // states are drawn by hand; the event argument is unused.
        stateChanged(null);
    }

    private JButton createButton(String text, final int step) {
        JButton button = new JButton(text);
        button.setUI(new BlueishButtonUI());
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                switch (step) {
                    case -2: setValue(getMinimum()); break;
                    case 2: setValue(getMaximum()); break;
                    // setValue clamps to the range, so a step past an end stays on that end.
                    default: setValue(getValue() + step);
                }
            }
        });
        return button;
    }

    public void stateChanged(ChangeEvent e) {
        // For example, value 1 with maximum 5 gives " 1 of 5 ", disables first and previous, and
        // enables next and last.
        label.setText(" " + getValue() + " of " + getMaximum() + " ");
        first.setEnabled(getValue() > getMinimum());
        previous.setEnabled(getValue() > getMinimum());
        next.setEnabled(getValue() < getMaximum());
        last.setEnabled(getValue() < getMaximum());
    }

    public BoundedRangeModel getModel() {
        return model;
    }

    public int getValue() {
        return model.getValue();
    }

    public void setValue(int value) {
        model.setValue(value);
    }

    public int getMinimum() {
        return model.getMinimum();
    }

    public int getMaximum() {
        return model.getMaximum();
    }

    public void setMaximum(int maximum) {
        // This keeps the maximum at or above 1; the model also pulls the value down, so value 7
        // with setMaximum(3) becomes 3.
        model.setMaximum(Math.max(getMinimum(), maximum));
    }
}
