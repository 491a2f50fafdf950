/*
 * Drives a history model through a small subclass that records the open page. Back and forward
 * actions move through the history, enable themselves by position and list entries, and a capacity
 * limit drops the oldest entries.
 */
package com.pelvibex.swing.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JMenuItem;

import org.junit.Test;

public class HistoryModelTest {

    static class PageHistory extends HistoryModel {
        String current;

        void open(String page) {
            current = page;
            visited(page);
        }

        /**
         * The model calls visit to move to an entry; this goes through open and so calls visited
         * again, and the checks below show this adds no new entry.
         */
        protected void visit(Object page) {
            open((String) page);
        }

        protected JMenuItem getPopupItem(Object page) {
            return new JMenuItem((String) page);
        }
    }

    @Test
    public void backAndForwardActionsWalkTheHistory() {
        PageHistory history = new PageHistory();
        BackAction back = new BackAction(history);
        ForwardAction forward = new ForwardAction(history);
        history.open("a");
        history.open("b");
        history.open("c");
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        // Backward history lists the nearest page first.
        assertEquals(Arrays.asList("b", "a"), history.getBackwardHistory());
        // two entries, a separator and "Clear History"
        assertEquals(4, back.getPopupMenu().getComponentCount());

        // actionPerformed works here with a null event.
        back.actionPerformed(null);
        back.actionPerformed(null);
        assertEquals("a", history.current);
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());

        forward.actionPerformed(null);
        assertEquals("b", history.current);
        assertEquals(Arrays.asList("c"), history.getForwardHistory());

        // Opening a page after going back drops the forward entry c and appends d.
        history.open("d");
        assertFalse(forward.isEnabled());
        assertEquals(Arrays.asList("a", "b", "d"), history.getHistory());
    }

    @Test
    public void capacityDropsTheOldestEntries() {
        PageHistory history = new PageHistory();
        history.setCapacity(2);
        history.open("a");
        history.open("b");
        history.open("c");
        assertEquals(Arrays.asList("b", "c"), history.getHistory());
        // With capacity 2, opening c drops the oldest entry, a, and index 1 points at c, the last
        // of the two.
        assertEquals(1, history.getIndex());
    }
}
