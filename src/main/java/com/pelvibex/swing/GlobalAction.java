/*
 * Abstract Swing action whose subclasses must decide, through isEnabled(Object), whether it is
 * enabled for a given object.
 */
package com.pelvibex.swing;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class GlobalAction extends AbstractAction {
    public GlobalAction () {
        super ();
    }

    public GlobalAction (String name) {
        super (name);
    }

    public GlobalAction (String name, Icon icon) {
        super (name, icon);
    }

    public abstract boolean isEnabled (Object c);
}
