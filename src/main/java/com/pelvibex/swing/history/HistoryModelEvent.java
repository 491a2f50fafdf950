package com.pelvibex.swing.history;

import java.util.EventObject;

public class HistoryModelEvent extends EventObject {
    private boolean next;
    private boolean previous;
    public HistoryModelEvent(Object source, boolean previous, boolean next) {
        super(source);
        this.next = next;
        this.previous = previous;
    }

    public boolean isPrevious() {
        return previous;
    }

    public boolean isNext() {
        return next;
    }
}
