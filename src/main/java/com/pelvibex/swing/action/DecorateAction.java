/*
 * Wraps another Action so that it can carry its own name and icon while leaving behaviour to the
 * wrapped one. Invoking it, reading or setting its enabled state, and registering property
 * listeners all go straight to the delegate. As a result, listeners hear the delegate's changes
 * and not this object's own.
 */
package com.pelvibex.swing.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public class DecorateAction extends AbstractAction
{

    Action delegate;

    public DecorateAction(Action delegate)
    {
        this.delegate = delegate;
    }

    public DecorateAction(Action delegate, String name)
    {
        super(name);
        this.delegate = delegate;
    }

    public DecorateAction(Action delegate, String name, Icon icon)
    {
        super(name, icon);
        this.delegate = delegate;
    }

    public void actionPerformed(ActionEvent evt)
    {
        delegate.actionPerformed(evt);
    }

    /**
     * Returns true if the Action is enabled.
     */
    public boolean isEnabled()
    {
        return delegate.isEnabled();
    }

    /**
     * Sets whether the Action is enabled.
     */
    public void setEnabled(boolean newValue)
    {
        delegate.setEnabled(newValue);
    }

    /**
     * Adds the listener to the delegate action.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        delegate.addPropertyChangeListener(listener);
    }

    /**
     * Removes the listener from the delegate action.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        delegate.removePropertyChangeListener(listener);
    }

    public Object getValue(String key)
    {
        // A key stored on this wrapper takes priority, and the delegate is asked only when it is
        // absent. For example, with new DecorateAction(d, "Open"), NAME gives "Open" while any
        // other key, such as SHORT_DESCRIPTION, comes from d.
        Object v = super.getValue(key);
        if (v == null) {
            v = delegate.getValue(key);
        }
        return v;
    }
}
