package com.pelvibex.swing.history;

import com.pelvibex.swing.DropDownAction;
import com.pelvibex.swing.SwingUtil;
import com.pelvibex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

public class BackAction extends DropDownAction implements HistoryModelListener {
    private HistoryModel history;

    public BackAction(HistoryModel history) {
        this.history = history;
        putValue(SHORT_DESCRIPTION, I18N.getMessage(BackAction.class, "LBL_BACK"));
        putValue(Action.SMALL_ICON, SwingUtil.getImageIcon(BackAction.class));
        
        history.addHistoryModelListener(this);
        setEnabled(history.hasPrevious());
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (history != null && isEnabled())
            history.goBack();
    }

    public void historyChanged(HistoryModelEvent event) {
        setEnabled(event.isPrevious());
    }

    public JPopupMenu getPopupMenu() {
        JPopupMenu popupMenu = history.getBackwardPopupMenu();
        popupMenu.addSeparator();
        popupMenu.add(new AbstractAction(I18N.getMessage(BackAction.class,
                                                         "LBL_CLEAR_HISTORY"),
                                         SwingUtil.getImageIcon(BackAction.class, "history")) {
            public void actionPerformed(ActionEvent e) {
                history.discard();
            }
        });
        return popupMenu;
    }
}
