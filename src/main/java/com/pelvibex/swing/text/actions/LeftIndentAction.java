/*
 * Shift+Tab outdent: each line from the selection start's line to the selection end's line has its
 * leading whitespace rebuilt one tab stop narrower, and lines with no leading whitespace are left
 * alone. Both indent overloads are static, so the range version can be used without an event.
 */
package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.text.DocumentUtil;
import com.pelvibex.util.StringUtil;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class LeftIndentAction extends AbstractAction {

	public static LeftIndentAction SINGLETON = new LeftIndentAction();

	public LeftIndentAction() {
		super("LeftIndent");
		putValue(SHORT_DESCRIPTION, "Left Indent");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, Event.SHIFT_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent comp = (JTextComponent) e.getSource();
		try {
			indent(comp);
		} catch (BadLocationException e1) {
		}
	}

	public static void indent(JTextComponent comp) throws BadLocationException {
		Document doc = comp.getDocument();
		indent(comp,
		DocumentUtil.getLineOfOffset(doc, comp.getSelectionStart()),
		DocumentUtil.getLineOfOffset(doc, comp.getSelectionEnd()));
	}

	public static void indent(JTextComponent comp, int lineFrom, int lineTo) throws BadLocationException {
		Document doc = comp.getDocument();
		int tabSize = ((Integer) doc.getProperty(PlainDocument.tabSizeAttribute)).intValue();
		boolean useTab = false;

		Element rootElement = doc.getDefaultRootElement();
		Element lineElement;
		int newWhiteSpaceWidth = 0;
		int line = lineFrom;
		int startOffset = 0, endOffset;
		String lineText;
		while (line <= lineTo) {
			lineElement = rootElement.getElement(line);
			startOffset = lineElement.getStartOffset();
			endOffset = lineElement.getEndOffset();
			// A line element's end offset includes its newline, so subtracting one reads the text
			// without it.
			lineText = doc.getText(startOffset, (endOffset - startOffset) - 1);
			int currentWhiteSpaceWidth = StringUtil.getLeadingWhiteSpaceWidth(lineText);
			if(currentWhiteSpaceWidth != 0) {
				// Width is measured with the document's tab size and reduced by one tab stop,
				// clamped at zero; with a tab size of 4, leading whitespace measuring 6 becomes 2
				// and measuring 3 becomes 0.
				newWhiteSpaceWidth = Math.max(0, StringUtil.getLeadingWhiteSpaceWidth(lineText, tabSize) - tabSize);
				// The old whitespace is removed by its character count and the new run is inserted
				// at the same start offset; useTab is always false, so tabSize is what is passed
				// to createWhiteSpace.
				doc.remove(startOffset, currentWhiteSpaceWidth);
				doc.insertString(startOffset, StringUtil.createWhiteSpace(newWhiteSpaceWidth, useTab ? 0 : tabSize), null);
			}
			++line;
		}
	}
}
