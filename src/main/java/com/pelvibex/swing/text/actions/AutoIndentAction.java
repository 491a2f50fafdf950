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

/**
 * Handles Enter by starting the new line with the same leading whitespace as the line holding the
 * caret.
 */
public class AutoIndentAction extends AbstractAction {
	public static AutoIndentAction SINGLETON = new AutoIndentAction();

	public AutoIndentAction() {
		super("AutoIndent");
		putValue(SHORT_DESCRIPTION, "Auto Indent");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
	}

	public void actionPerformed(ActionEvent e) {
		//get the source component.
		JTextComponent comp = (JTextComponent) e.getSource();
		//get the document.
		Document doc = comp.getDocument();
		//check if the component is editable.
		if (!comp.isEditable())
			return;
		// If the caret line cannot be read, a plain newline is still inserted so Enter is never
		// lost; a second failure is ignored.
		try {
			// The newline and indent go in at the caret, so any text after the caret moves down
			// onto the new indented line.
			int line = DocumentUtil.getLineOfOffset(doc, comp.getCaretPosition());
			String lineContent = DocumentUtil.getLineText(doc, line);
			int index = -1;
			//get the leading whitespace of the current line.
			String whitespace = StringUtil.getLeadingWhiteSpace(lineContent);
			//insert the newline and the whitespace.
			doc.insertString(comp.getCaretPosition(), "\n" + whitespace, null);
		} catch (BadLocationException ble) {
			//just insert newline.
			try {
				doc.insertString(comp.getCaretPosition(), "\n", null);
			} catch (BadLocationException ex) {
			}
		}
	}
}
