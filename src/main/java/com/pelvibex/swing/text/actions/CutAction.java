package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.dnd.DNDUtil;
import com.pelvibex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

public class CutAction extends AbstractAction {
	JTextComponent comp;

	public CutAction(JTextComponent comp) {
		super(I18N.getMessage(DNDUtil.class, "cut"), SwingUtil.getImageIcon(DNDUtil.class, "cut"));
		this.comp = comp;
	}

	public void actionPerformed(ActionEvent e) {
		comp.cut();
	}

	public boolean isEnabled() {
		return comp.isEditable() && comp.isEnabled() && comp.getSelectionStart() != comp.getSelectionEnd();
	}

}
