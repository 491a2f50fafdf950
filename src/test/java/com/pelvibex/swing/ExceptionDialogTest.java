/*
 * Reports three exceptions from separate worker threads and checks that they land in one dialog
 * whose pager counts them, starting at the first. Paging to the last shows "disk full", the
 * message of that exception's IOException cause.
 */
package com.pelvibex.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class ExceptionDialogTest {

    @Test
    public void pagerCountsTheQueuedExceptions() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        for (int i = 0; i < 3; i++) {
            final int n = i;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // Each report comes from a thread other than the event thread; joining before
                    // the next start keeps the three in order.
                    ExceptionDialog.notify(ExceptionDialog.WARNING, new RuntimeException("failure " + n, new IOException("disk full")));
                }
            });
            t.start();
            t.join();
        }
        final ExceptionDialog[] dialog = new ExceptionDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Finds the dialog among all windows, skipping any already disposed.
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof ExceptionDialog && windows[i].isDisplayable())
                        dialog[0] = (ExceptionDialog) windows[i];
                }
            }
        });
        try {
            // Three reports give a one-based pager range ending at 3.
            assertEquals(3, dialog[0].pager.getMaximum());
            assertEquals(1, dialog[0].pager.getValue());
            assertTrue(dialog[0].getTitle(), dialog[0].getTitle().endsWith("(1 of 3)"));
            // Depth 2 counts the RuntimeException and its IOException cause.
            assertEquals("Depth: 2", dialog[0].depthLabel.getText());
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The pager is changed on the event thread, and this switches the dialog to
                    // the third exception.
                    dialog[0].pager.setValue(3);
                }
            });
            assertEquals("disk full", dialog[0].messageArea.getText());
            assertTrue(dialog[0].getTitle().endsWith("(3 of 3)"));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    dialog[0].dispose();
                }
            });
        }
    }
}
