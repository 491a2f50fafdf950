/*
 * A toggle button whose selection follows its Action's "selected" value. When an action is set,
 * that value is read once. The action's property listener is wrapped so that later "selected"
 * changes update the button, while every other change goes on to the standard listener.
 */
package com.pelvibex.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class XToggleButton extends JToggleButton
{
    public XToggleButton()
    {
        super();
    }

    public XToggleButton(Icon icon)
    {
        super(icon);
    }

    public XToggleButton(Icon icon, boolean selected)
    {
        super(icon, selected);
    }

    public XToggleButton(String text)
    {
        super(text);
    }

    public XToggleButton(String text, boolean selected)
    {
        super(text, selected);
    }

    public XToggleButton(Action action)
    {
        super(action);
    }

    public XToggleButton(String text, Icon icon)
    {
        super(text, icon);
    }

    public XToggleButton(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
    }

    protected void configurePropertiesFromAction(Action a)
    {
        super.configurePropertiesFromAction(a);
        if(a != null)
        setSelected(Boolean.TRUE.equals(a.getValue("selected")));
    }

    protected PropertyChangeListener createActionPropertyChangeListener(Action a)
    {
        // The superclass listener is kept inside the wrapper so text, icon and enabled changes
        // still reach the button.
        return new ButtonActionPropertyChangeListener(this, super.createActionPropertyChangeListener(a));
    }

    private static class ButtonActionPropertyChangeListener implements PropertyChangeListener
    {

        ButtonActionPropertyChangeListener(AbstractButton b, PropertyChangeListener propertychangelistener)
        {
            superListener = propertychangelistener;
            button = b;
        }

        public void propertyChange(PropertyChangeEvent e)
        {
            // "selected" changes set the button state directly and are not passed on; the new
            // value is cast to Boolean.
            if(e.getPropertyName().equals("selected"))
                button.setSelected(((Boolean)e.getNewValue()).booleanValue());
            else
                superListener.propertyChange(e);
        }

        PropertyChangeListener superListener;
        AbstractButton button;
    }

}
