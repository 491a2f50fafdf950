package com.pelvibex.swing.combo;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.search.ComboFindAction;
import com.pelvibex.swing.search.FindAction;
import com.pelvibex.swing.search.IncrementalSearchKeyListener;

import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A better <code>JComboBox</code> that implements,
 *     <li>reported width is never less than the preferred width, except while laying out.</li>
 *     <li>implements a better incremental search functionality. And is consistent among find/incremental search.</li>
 */

public class XComboBox extends JComboBox
{
    /**
     * Constructs a <code>XComboBox</code> with a default data model. The default data model is an empty list of objects.
     * Use <code>addItem</code> to add items. By default the first item in the data model becomes selected.
     *
     * @see DefaultComboBoxModel
     */
    public XComboBox()
    {
        super();
        // findAction is the same instance the incremental search listener drives, so find and
        // incremental search work on one state.
        SwingUtil.installActions(this, new Action[]{findAction, new ComboFindAction(false)});
        addKeyListener(incrementalSearchKeyListener);
        layingOut = false;
    }

    /**
     * Constructs a <code>XComboBox</code> that contains the elements in the specified array. By default the first item
     * in the array (and therefore the data model) becomes selected.
     *
     * @param items an array of objects to insert into the combo box
     */
    public XComboBox(Object[] items)
    {
        super(items);
        SwingUtil.installActions(this, new Action[]{findAction, new ComboFindAction(false)});
        addKeyListener(incrementalSearchKeyListener);
        layingOut = false;
    }

    /**
     * Constructs a XComboBox that contains the elements in the specified Vector. By default the first item in the vector
     * (and therefore the data model) becomes selected.
     *
     * @param items a vector of objects to insert into the combo box
     */
    public XComboBox(Vector items)
    {
        super(items);
        SwingUtil.installActions(this, new Action[]{findAction, new ComboFindAction(false)});
        addKeyListener(incrementalSearchKeyListener);
        layingOut = false;
    }

    /**
     * Constructs a <code>XComboBox</code> that uses the specified <code>ComboBoxModel</code>.
     *
     * @param aModel the <code>ComboBoxModel</code> that provides the displayed list of items
     */
    public XComboBox(ComboBoxModel aModel)
    {
        super(aModel);
        SwingUtil.installActions(this, new Action[]{findAction, new ComboFindAction(false)});
        addKeyListener(incrementalSearchKeyListener);
        layingOut = false;
    }

    /**
     * These run after the JComboBox constructor returns and before the rest of each constructor
     * body. They are set before installActions uses them, but any override called from within
     * super() sees null.
     */
    FindAction findAction = new ComboFindAction(true);
    KeyListener incrementalSearchKeyListener = new IncrementalSearchKeyListener(findAction);
    private boolean layingOut;

    /**
     * Sets the editable property. Incremental search is only active while the combo box is not editable.
     *
     * @param aFlag a boolean value, where true indicates that the combo box is editable
     */
    public void setEditable(boolean aFlag)
    {
        // The listener is added or removed only on an actual change, because repeated calls would
        // otherwise register it more than once.
        boolean oldEditable = isEditable;
        super.setEditable(aFlag);
        if (oldEditable != aFlag) {
            if (aFlag)
                removeKeyListener(incrementalSearchKeyListener);
            else
                addKeyListener(incrementalSearchKeyListener);
        }
    }

    public void doLayout()
    {
        // The try/finally makes sure an exception during layout cannot leave getSize stuck
        // reporting the raw size.
        try {
            layingOut = true;
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    /**
     * Outside layout, the width never drops below the preferred width: an actual width of 80 with
     * a preferred width of 120 reports 120. During layout, the real size is used so children fit
     * the actual bounds.
     */
    public Dimension getSize()
    {
        Dimension dim = super.getSize();
        if (!layingOut) {
            dim.width = Math.max(dim.width, getPreferredSize().width);
        }
        return dim;
    }
}
