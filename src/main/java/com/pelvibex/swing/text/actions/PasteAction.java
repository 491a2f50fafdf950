package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.dnd.DNDUtil;
import com.pelvibex.util.I18N;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
 * Pastes into one text component fixed at construction, and reports itself enabled only while that
 * component is editable and enabled and the system clipboard holds content offered as a string.
 */
public class PasteAction extends AbstractAction {
	JTextComponent comp;

	public PasteAction(JTextComponent comp) {
		super(I18N.getMessage(DNDUtil.class, "paste"), SwingUtil.getImageIcon(DNDUtil.class, "paste"));
		this.comp = comp;
	}

	public void actionPerformed(ActionEvent e) {
		comp.paste();
	}

	public boolean isEnabled() {
		if (!comp.isEditable() || !comp.isEnabled())
			return false;
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard is read on every isEnabled call, so the answer follows its current
		// contents.
		Transferable tr = clip.getContents(this);
		return tr != null && tr.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

}
