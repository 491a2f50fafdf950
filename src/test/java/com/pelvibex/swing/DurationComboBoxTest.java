/*
 * Opens a duration combo box in a real frame and raises the seconds in its popup panel by one.
 * Clicking a button in the panel must then give the box the new duration and close the popup. Each
 * step runs on the event thread, and the robot waits for pending events between steps, so showing,
 * focusing and clicking happen in order.
 */
package com.pelvibex.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvibex.xml.types.Duration;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class DurationComboBoxTest {

    @Test
    public void popupPanelSelectsTheDurationEditedThere() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        JFrame frame = new JFrame();
        DurationComboBox[] combo = new DurationComboBox[1];
        DurationPopupPanel[] panel = new DurationPopupPanel[1];
        Robot robot = new Robot();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // The expected result shows the fields after the first argument as years, months,
                // days, hours, minutes and seconds: 1 year, 2 h 30 min 5 s.
                combo[0] = new DurationComboBox(new Duration(false, 1, 0, 0, 2, 30, 5));
                frame.getContentPane().add(combo[0], BorderLayout.NORTH);
                frame.setSize(400, 300);
                frame.setVisible(true);
            });
            robot.waitForIdle();
            SwingUtilities.invokeAndWait(() -> {
                combo[0].showPopup();
                // The popup is the UI's first accessible child, and its first component is the
                // duration panel.
                panel[0] = (DurationPopupPanel) ((Container) combo[0].getUI().getAccessibleChild(combo[0], 0)).getComponent(0);
                // getNextValue is one spinner step up, taking the seconds from 5 to 6.
                panel[0].secondsField.setValue(panel[0].secondsField.getNextValue());
                ((JSpinner.DefaultEditor) panel[0].secondsField.getEditor()).getTextField().requestFocus();
            });
            robot.waitForIdle();
            // The button reached through the panel's second child is the one whose click commits
            // the edit, as the checks below show; doClick runs at once on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(combo[0].isPopupVisible());
                ((JButton) ((Container) ((Container) panel[0].getComponent(1)).getComponent(0)).getComponent(0)).doClick();
            });
            // 5 seconds plus one step gives 6 in the ISO 8601 form.
            assertEquals("P1Y0M0DT2H30M6S", combo[0].getDuration().toString());
            assertFalse(combo[0].isPopupVisible());
        } finally {
            frame.dispose();
        }
    }
}
