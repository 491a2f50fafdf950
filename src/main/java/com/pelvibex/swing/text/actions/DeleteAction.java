package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.dnd.DNDUtil;
import com.pelvibex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

public class DeleteAction extends AbstractAction {
	JTextComponent comp;

	public DeleteAction(JTextComponent comp) {
		super(I18N.getMessage(DNDUtil.class, "delete"), SwingUtil.getImageIcon(DNDUtil.class, "delete"));
		this.comp = comp;
	}

	public void actionPerformed(ActionEvent e) {
		comp.replaceSelection("");
	}

	public boolean isEnabled() {
		return comp.isEditable() && comp.isEnabled() && comp.getSelectionStart() != comp.getSelectionEnd();
	}

}
