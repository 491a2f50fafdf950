/*
 * A tool bar that turns on rollover and gives every added button and combo box the Blueish look.
 * For actions it adds a tooltip built from the name and, when there is one, the accelerator. add
 * and addToggleAction build the component, then rely on addImpl, which every add passes through,
 * to apply the look.
 */
package com.pelvibex.swing;

import com.pelvibex.swing.plaf.blue.BlueishButtonUI;
import com.pelvibex.swing.plaf.blue.BlueishComboBoxUI;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToolBar;

public class XToolBar extends JToolBar
{

    public XToolBar()
    {
        super();
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        // Adds 3 pixels above and below, outside the border the look and feel already set.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0), getBorder()));
    }


    public JButton add(Action a)
    {
        if(a instanceof DropDownAction) {
            return new DropDownButton((DropDownAction)a).addToToolBar(this);
        }

        JButton c = createActionComponent(a);


        c.setAction(a);

        // Falls back to the action name. When the action has an ACCELERATOR_KEY, a name "Save"
        // becomes "Save (" plus the accelerator text plus ")".
        if(c.getToolTipText() == null)
            c.setToolTipText((String)a.getValue(Action.NAME));

        if(c.getToolTipText() != null && a.getValue(Action.ACCELERATOR_KEY) != null) {
            c.setToolTipText(c.getToolTipText() + " (" + SwingUtil.getAcceleratorText(a) + ")");
        }

        add(c);

        return c;
    }


    public XToggleButton addToggleAction(Action a)
    {
        XToggleButton tb = new XToggleButton(a);

        if(tb.getIcon() != null) {
            // When there is an icon, the button is marked to hide the action's text, and the text
            // already copied from the action is cleared.
            tb.putClientProperty("hideActionText", Boolean.TRUE);
            tb.setText(null);
        }

        if(tb.getToolTipText() == null)
            tb.setToolTipText((String)a.getValue(Action.NAME));

        if(tb.getToolTipText() != null && a.getValue(Action.ACCELERATOR_KEY) != null) {
            tb.setToolTipText(tb.getToolTipText() + " (" + SwingUtil.getAcceleratorText(a) + ")");
        }

        add(tb);

        return tb;
    }


    protected void addImpl(Component comp, Object constraints, int index)
    {
        super.addImpl(comp, constraints, index);

        // Stops a tool bar button from becoming the root pane's default button.
        if(comp instanceof JButton)
            ((JButton)comp).setDefaultCapable(false);

        if(comp instanceof AbstractButton)
            ((AbstractButton)comp).setUI(new BlueishButtonUI());


        if(comp instanceof JComboBox) {
            ((JComboBox)comp).setUI(new BlueishComboBoxUI());
        }
    }
}
