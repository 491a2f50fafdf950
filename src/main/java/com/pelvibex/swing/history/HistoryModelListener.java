package com.pelvibex.swing.history;

import java.util.EventListener;

public interface HistoryModelListener extends EventListener {
    void historyChanged(HistoryModelEvent event);
}
