package com.pelvibex.swing.dnd;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.action.DecorateAction;
import com.pelvibex.util.I18N;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

/**
* Utility methods for drag and drop
*/
public class DNDUtil {
    public static Transferable currentTransferable = null;

     /**
	 * Method writes the transferable to the clipboard and executes either the
	 * COPY or CUT action.
	 * 
	 * @param transferable
	 *            The transferable to be transferred to the clipboard.
	 * 
	 * @param isCut
	 *            A boolean flag to identify, which action to be performed.
	 * 
	 */

    static public void transferToClipBoard(final Transferable transferable,final boolean isCut) {
        // A throwaway label acts as the source component. The cut and copy actions export through
        // its transfer handler to the clipboard.
        JLabel label = new JLabel();
        label.setTransferHandler(
            new TransferHandler() {
                @Override
                protected Transferable createTransferable(JComponent c) {
                    return transferable;
                }
                @Override
                public int getSourceActions(JComponent c) {
                    // Cut asks for MOVE. If only COPY were returned here, the cut path would
                    // export nothing.
                    return COPY_OR_MOVE;
                }
            });

        // No exportDone override exists, so cut removes nothing from any source. Only the
        // requested action differs from copy.
        Action action = (isCut) ? TransferHandler.getCutAction() : TransferHandler.getCopyAction();
        action.actionPerformed(new ActionEvent(label, ActionEvent.ACTION_PERFORMED, null));
    }


    public static javax.swing.Action getCopyAction() {
        Action defaultAction = TransferHandler.getCopyAction();
        return decorateAction(defaultAction);
    }

    public static javax.swing.Action getCutAction() {
        Action defaultAction = TransferHandler.getCutAction();
        return decorateAction(defaultAction);
    }

    public static javax.swing.Action getPasteAction() {
        Action defaultAction = TransferHandler.getPasteAction();
        return decorateAction(defaultAction);
    }

    private static Action decorateAction(Action defaultAction) {
        // The Swing default action name is the key for both the message and the icon lookup, so
        // both resources need an entry under that name.
        String defaultName = (String) defaultAction.getValue(Action.NAME);
        return new DecorateAction(defaultAction,
            I18N.getMessage(DNDUtil.class, defaultName),
            SwingUtil.getImageIcon(DNDUtil.class, defaultName));
    }
}
