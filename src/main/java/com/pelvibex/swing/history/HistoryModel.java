package com.pelvibex.swing.history;

import com.pelvibex.util.NotFoundException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.EventListenerList;

public abstract class HistoryModel {
    protected Vector history = new Vector();
    protected int historyIndex = -1;
    protected int historyCapacity = 10;

    public int getCapacity() {
        return historyCapacity;
    }

    public void setCapacity(int historyEntries) {
        this.historyCapacity = historyEntries;
    }

    public Vector getHistory() {
        return history;
    }

    public int getIndex() {
        return historyIndex;
    }

    public void discard() {
        history.setSize(0);
        historyIndex = -1;
        fireHistoryChanged(this, false, false);
    }

    public boolean trimToSize(int size) {
        if (history.size() <= size) {
            return false;
        }
        while (history.size() != size) {
            history.remove(0);
            if (historyIndex != -1)
                historyIndex--;
        }
        fireHistoryChanged();
        return true;
    }

    protected abstract void visit(Object visit) throws NotFoundException;

    protected abstract JMenuItem getPopupItem(Object visit);

    public JPopupMenu getBackwardPopupMenu() {
        final ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JMenuItem menuItem = (JMenuItem)event.getSource();
                int index = Arrays.asList(menuItem.getParent().getComponents()).indexOf(menuItem);
                setHistoryEntry(getIndex() - (index + 1));
            }
        };
        JPopupMenu popupMenu = new JPopupMenu();
        for (Object o : getBackwardHistory()) {
            popupMenu.add(getPopupItem(o)).addActionListener(actionListener);
        }
        return popupMenu;
    }

    public JPopupMenu getForwardPopupMenu() {
        final ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JMenuItem menuItem = (JMenuItem)event.getSource();
                int index = Arrays.asList(menuItem.getParent().getComponents()).indexOf(menuItem);
                setHistoryEntry(getIndex() + (index + 1));
            }
        };
        JPopupMenu popupMenu = new JPopupMenu();
        for (Object o : getForwardHistory()) {
            popupMenu.add(getPopupItem(o)).addActionListener(actionListener);
        }
        return popupMenu;
    }

    public void setHistoryEntry(int index) {
        if (index < 0 || index >= history.size()) {
            discard();
            return;
        }
        Object o = history.elementAt(index);
        historyIndex = index - 1;

        try {
            visit(o);
        } catch (NotFoundException e) {
            history.remove(index);
            JOptionPane.showMessageDialog(null, e.getMessage());
        }

        fireHistoryChanged();
    }

    public void goForward() {
        setHistoryEntry(historyIndex + 1);
    }

    public void goBack() {
        setHistoryEntry(historyIndex - 1);
    }

    protected void visited(Object o) {
        if (historyIndex == history.size() - 1) {
            history.addElement(o);
            historyIndex ++;
            if (!trimToSize(historyCapacity)) {
                fireHistoryChanged();
            }
        } else if (historyIndex >= -1 && historyIndex < history.size() - 1) {
            historyIndex ++;
            Object current = history.elementAt(historyIndex);
            if (current == null) {
                discard();
            } else if (current == o) {
                fireHistoryChanged();
            } else {
                history.setSize(historyIndex);
                history.addElement(o);
                if (!trimToSize(historyCapacity)) {
                    fireHistoryChanged();
                }
            }
        }
    }

    public Vector getForwardHistory() {
        Vector searches = (Vector)history.clone();
        Vector forwardHistory = new Vector();
        int size = searches.size();
        for (int i = historyIndex + 1; i < size; i ++) {
            forwardHistory.add(searches.elementAt(i));
        }
        return forwardHistory;
    }

    public Vector getBackwardHistory() {
        Vector results = new Vector();
        Vector searches = (Vector)history.clone();
        if (searches != null) {
            for (int i = 0; i < historyIndex; i ++) {
                results.add(0, searches.elementAt(i));
            }
        }
        return results;
    }

    public boolean hasNext() {
        return historyIndex < history.size() - 1;
    }

    public boolean hasPrevious() {
        return historyIndex > 0;
    }

    private EventListenerList listenerList = new EventListenerList();

    public void addHistoryModelListener(HistoryModelListener listener) {
        listenerList.add(HistoryModelListener.class, listener);
    }

    public void removeHistoryModelListener(HistoryModelListener listener) {
        listenerList.remove(HistoryModelListener.class, listener);
    }

    protected void fireHistoryChanged() {
        fireHistoryChanged(this, hasPrevious(), hasNext());
    }

    protected void fireHistoryChanged(Object source, boolean previous, boolean next) {
        Object[] listeners = listenerList.getListenerList();
        HistoryModelEvent event = null;
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == HistoryModelListener.class) {
                if (event == null) {
                    event = new HistoryModelEvent(source, previous, next);
                }
                ((HistoryModelListener)listeners[i+1]).historyChanged(event);
            }
        }
    }
}
