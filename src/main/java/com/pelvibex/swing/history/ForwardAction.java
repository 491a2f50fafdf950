package com.pelvibex.swing.history;

import com.pelvibex.swing.DropDownAction;
import com.pelvibex.swing.SwingUtil;
import com.pelvibex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;

public class ForwardAction extends DropDownAction  implements HistoryModelListener {
    private HistoryModel history;

    public ForwardAction(HistoryModel history) {
        this.history = history;
        putValue(SHORT_DESCRIPTION, I18N.getMessage(ForwardAction.class, "LBL_FORWARD"));
        putValue(Action.SMALL_ICON, SwingUtil.getImageIcon(ForwardAction.class));
        history.addHistoryModelListener(this);
        setEnabled(history.hasNext());
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (history != null && isEnabled())
            history.goForward();
    }

    public void historyChanged(HistoryModelEvent event) {
        setEnabled(event.isNext());
    }

    public JPopupMenu getPopupMenu() {
        JPopupMenu popupMenu = history.getForwardPopupMenu();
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
