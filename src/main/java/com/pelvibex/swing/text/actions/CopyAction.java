package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.dnd.DNDUtil;
import com.pelvibex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

public class CopyAction extends AbstractAction {
	JTextComponent comp;

	public CopyAction(JTextComponent comp) {
		super(I18N.getMessage(DNDUtil.class, "copy"), SwingUtil.getImageIcon(DNDUtil.class, "copy"));
		this.comp = comp;
	}

	public void actionPerformed(ActionEvent e) {
		comp.copy();
	}

	public boolean isEnabled() {
		return comp.isEnabled() && comp.getSelectionStart() != comp.getSelectionEnd();
	}

}
