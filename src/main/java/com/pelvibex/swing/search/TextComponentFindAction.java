package com.pelvibex.swing.search;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * Finds the search text in a text component, wrapping around its end, and selects it.
 */
public class TextComponentFindAction extends FindAction {

    public TextComponentFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    protected boolean changed(JComponent comp, String text, Position.Bias bias) {
        JTextComponent textComp = (JTextComponent) comp;
        String content;
        try {
            content = textComp.getDocument().getText(0, textComp.getDocument().getLength());
        } catch (BadLocationException e) {
            return false;
        }
        if (ignoreCase) {
            content = content.toUpperCase();
            text = text.toUpperCase();
        }
        int index;
        if (bias == Position.Bias.Backward) {
            index = content.lastIndexOf(text, textComp.getSelectionStart() - 1);
            if (index == -1)
                index = content.lastIndexOf(text);
        } else {
            index = content.indexOf(text, bias == null ? textComp.getSelectionStart() : textComp.getSelectionStart() + 1);
            if (index == -1)
                index = content.indexOf(text);
        }
        if (index == -1)
            return false;
        textComp.setCaretPosition(index);
        textComp.moveCaretPosition(index + text.length());
        textComp.getCaret().setSelectionVisible(true);
        return true;
    }
}
