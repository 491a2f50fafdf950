package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.dnd.DNDUtil;
import com.pelvibex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

public class SelectAllAction extends AbstractAction {
	JTextComponent comp;

	public SelectAllAction(JTextComponent comp) {
		super(I18N.getMessage(DNDUtil.class, "selectAll"), SwingUtil.getImageIcon(DNDUtil.class, "selectAll"));
		this.comp = comp;
	}

	public void actionPerformed(ActionEvent e) {
		comp.selectAll();
	}

	public boolean isEnabled() {
		return comp.isEnabled() && comp.getDocument().getLength() > 0;
	}

}
