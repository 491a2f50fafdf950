/*
 * Stand-in for com.jidesoft.action.CommandBar of the commercial JIDE Action Framework,
 * which no registry serves: a plain tool bar.
 */
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {

    public CommandBar() {
        super();
    }
}
