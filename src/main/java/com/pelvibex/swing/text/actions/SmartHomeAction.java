/*
 * Home key: moves the caret to the first non-whitespace position of its line, or to the line start
 * when it already sits inside the leading whitespace, so repeated presses alternate between the
 * two.
 */
package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.text.DocumentUtil;
import com.pelvibex.util.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class SmartHomeAction extends AbstractAction {
    public static SmartHomeAction SINGLETON = new SmartHomeAction();

    public SmartHomeAction() {
        super("smartHome");
        putValue(SHORT_DESCRIPTION, "smartHome");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
    }

    public void actionPerformed(ActionEvent e) {
        //get the source component.
        JTextComponent comp = (JTextComponent) e.getSource();
        //get the document.
        Document doc = comp.getDocument();
        try {
            int line = DocumentUtil.getLineOfOffset(doc, comp.getCaretPosition());
            String lineContent = DocumentUtil.getLineText(doc, line);

            int lineStart = DocumentUtil.getLineStartOffset(doc, line);
            int whiteSpaceIndex = StringUtil.getLeadingWhiteSpaceWidth(lineContent);
            // For "    foo" starting at offset 100, a caret at 102 or 104 goes to 100, while a
            // caret at 100 or 106 goes to 104.
            if (comp.getCaretPosition() != lineStart && comp.getCaretPosition() <= lineStart + whiteSpaceIndex) {
                comp.setCaretPosition(lineStart);
            } else {
                comp.setCaretPosition(lineStart + whiteSpaceIndex);
            }
        } catch (BadLocationException ble) {
            // Location errors are only printed; the caret stays put.
            ble.printStackTrace();
        }
    }
}
