/*
 * Asks the user for a position written as "line" or "line:col", both counted from 1, and moves the
 * caret of the event's source component there; goTo turns zero-based values into a document offset
 * and can be called directly.
 */
package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.text.DocumentUtil;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class GotoAction extends AbstractAction {
	
	public static GotoAction SINGLETON = new GotoAction();
	public GotoAction() {
		super("Goto");
		putValue(SHORT_DESCRIPTION, "Goto");
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, Event.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
		JTextComponent textComp = (JTextComponent)e.getSource();
		
		String gotoStr = JOptionPane.showInputDialog(textComp, "line or line:col", (String)getValue(SHORT_DESCRIPTION), JOptionPane.INFORMATION_MESSAGE);
		if(gotoStr == null)
			return;
		int line = 0, col = 0;
		String lineStr = gotoStr, colStr = "1";
		// Only the first colon splits the text, so "12:5" gives line index 11 and column index 4,
		// while plain "12" keeps the column default "1", which becomes index 0.
		int colon = gotoStr.indexOf(':');
		if(colon != -1) {
			lineStr = gotoStr.substring(0, colon);
			colStr = gotoStr.substring(colon + 1);
		}
		// Non-numeric input or a bad location throws here and is silently swallowed, leaving the
		// caret where it was.
		try {
			goTo(textComp, Integer.parseInt(lineStr) - 1, Integer.parseInt(colStr) - 1);
		} catch (Exception ex) {
		}
	}

	public static void goTo(JTextComponent comp, int lineNo, int col) throws BadLocationException {
		Document doc = comp.getDocument();
		int offset = DocumentUtil.getOffSet(doc, lineNo, col);
		comp.setCaretPosition(offset);
	}
}
