/*
 * Wraps an Action so that its events carry a fixed source object. actionPerformed rebuilds the
 * event with that source, keeping the ID, command, time and modifiers, and the other calls go to
 * the delegate unchanged.
 */
package com.pelvibex.swing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class WrapperAction implements Action {

    private Action delegate;
    private Object source;

    public WrapperAction(Action delegate, Object source) {
        this.delegate = delegate;
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
        delegate.actionPerformed(new ActionEvent(this.source, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers()));
    }

    public boolean isEnabled() {
        // A GlobalAction delegate is asked about enablement for this wrapper's source; any other
        // delegate reports its own state.
        return delegate instanceof GlobalAction ? ((GlobalAction) delegate).isEnabled(source) : delegate.isEnabled();
    }

    public void setEnabled(boolean b) {
        delegate.setEnabled(b);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        delegate.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        delegate.removePropertyChangeListener(listener);
    }

    public Object getValue(String key) {
        return delegate.getValue(key);
    }

    public void putValue(String key, Object value) {
        delegate.putValue(key, value);
    }

}
