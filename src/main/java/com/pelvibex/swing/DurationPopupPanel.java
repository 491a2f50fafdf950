/*
 * Builds the drop-down editor of a duration combo box, with a negative-sign checkbox, six integer
 * spinners for years through seconds, and OK and Cancel buttons. OK reads the spinners into a new
 * Duration through getDuration and passes it to setSelectedObject. That method stores the Duration
 * in the popup panel, then writes it back into the controls through setDuration. Cancel only hides
 * the combo box popup, so the selection and the spinner values stay as they were.
 */
package com.pelvibex.swing;

import com.pelvibex.xml.types.Duration;
import com.jidesoft.action.CommandBar;
import com.jidesoft.combobox.PopupPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class DurationPopupPanel extends PopupPanel
{
    /**
     * Owning combo box, used by the cancel action to close the popup.
     */
    DurationComboBox comboBox;

    JCheckBox signCB = new JCheckBox("Negative Duration");
    JSpinner yearsField, daysField, monthsField;
    JSpinner hoursField, minutesField, secondsField;

    /**
     * After each click, the button's rollover state is cleared so it does not stay highlighted.
     */
    Action okAction = new AbstractAction(" OK ") {
        public void actionPerformed(ActionEvent e) {
            setSelectedObject(getDuration());
            ((JButton) e.getSource()).getModel().setRollover(false);
        }
    };

    Action cancelAction = new AbstractAction("Cancel") {
        public void actionPerformed(ActionEvent e) {
            comboBox.hidePopup();
            ((JButton) e.getSource()).getModel().setRollover(false);
        }
    };

    public DurationPopupPanel(DurationComboBox comboBox) {
        super(new BorderLayout());
        this.comboBox = comboBox;

        yearsField = new JSpinner();
        monthsField = new JSpinner();
        daysField = new JSpinner();
        hoursField = new JSpinner();
        minutesField = new JSpinner();
        secondsField = new JSpinner();

        String labels[] = new String[] {"Years", "Months", "Days", "Hours", "Minutes", "Seconds"};
        // Kept parallel to labels, so index i pairs a caption with its spinner in grid order.
        JSpinner fields[] = new JSpinner[] {yearsField, monthsField, daysField, hoursField, minutesField, secondsField};

        // Two rows of three, with years, months and days on top and hours, minutes and seconds
        // below.
        JPanel comp2 = new JPanel(new GridLayout(2, 3, 3, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        for(int i = 0; i < fields.length; i++)
        {
            // A default JSpinner uses a SpinnerNumberModel holding Integer values, which makes
            // this cast and the Integer casts in getDuration hold. Only a lower bound of 0 is set,
            // with no upper bound.
            SpinnerNumberModel model = (SpinnerNumberModel) fields[i].getModel();
            model.setMinimum(new Integer(0));
            comp2.add(createSpinnerPanel(labels[i], fields[i]));
        }

        JPanel comp1 = new JPanel(new BorderLayout());
        comp1.add(signCB, BorderLayout.NORTH);
        comp1.add(comp2, BorderLayout.CENTER);


        JPanel comp3 = new JPanel(new FlowLayout());
        CommandBar bar = new CommandBar();
        bar.setFloatable(false);
        bar.add(okAction);
        bar.add(cancelAction);
        comp3.add(bar);

        add(comp1, BorderLayout.CENTER);
        add(comp3, BorderLayout.SOUTH);
    }

    private JPanel createSpinnerPanel(String label, JSpinner field)
    {
        JPanel spinnerPanel = new JPanel(new BorderLayout());
        spinnerPanel.add(new JLabel(label), BorderLayout.NORTH);
        spinnerPanel.add(field, BorderLayout.CENTER);
        return spinnerPanel;
    }

    public Duration getDuration()
    {
        Duration duration = new Duration();
        duration.setNegative(signCB.isSelected());
        duration.setYears((Integer) yearsField.getValue());
        duration.setMonths((Integer) monthsField.getValue());
        duration.setDays((Integer) daysField.getValue());
        duration.setHours((Integer) hoursField.getValue());
        duration.setMinutes((Integer) minutesField.getValue());
        // Seconds are read through Number, so any numeric model value is accepted and truncated to
        // a whole number.
        duration.setSeconds(((Number) secondsField.getValue()).intValue());
        return duration;
    }

    public void setDuration(Duration duration)
    {
        // Null resets every spinner to zero and unchecks the sign box.
        if(duration == null) duration = new Duration(false, 0, 0, 0, 0, 0, 0.0);
        signCB.setSelected(duration.isNegative());
        yearsField.setValue(new Integer(duration.getYears()));
        monthsField.setValue(new Integer(duration.getMonths()));
        daysField.setValue(new Integer(duration.getDays()));
        hoursField.setValue(new Integer(duration.getHours()));
        minutesField.setValue(new Integer(duration.getMinutes()));
        // The cast truncates toward zero, so 12.7 seconds shows as 12.
        secondsField.setValue(new Integer((int) duration.getSeconds()));
    }

    @Override
    public void setSelectedObject(Object obj)
    {
        // The superclass stores the object first, so an argument that is not a Duration is kept
        // and then fails the cast in setDuration with a ClassCastException.
        super.setSelectedObject(obj);
        setDuration((Duration) obj);
        repaint();
    }
}
