/*
 * Reformats the component's whole text as XML: the document is streamed through a transformer from
 * TransformerUtil, the output is collected in a string, and the component's text is replaced with
 * it.
 */
package com.pelvibex.swing.text.actions;

import com.pelvibex.swing.ExceptionDialog;
import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.text.DocumentReader;
import com.pelvibex.util.I18N;
import com.pelvibex.xml.transform.TransformerUtil;

import java.awt.event.ActionEvent;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLIndentAction extends AbstractAction {
	private JTextComponent comp;

	public XMLIndentAction(JTextComponent comp) {
		super(I18N.getMessage(XMLIndentAction.class, "XMLIdentAction"));
		this.comp = comp;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			Transformer utilTransformer = TransformerUtil.createTransformer(null, true, false);
			StringWriter result = new StringWriter();
			Source source = new StreamSource(new DocumentReader(comp.getDocument()));
			Result r = new StreamResult(result);
			utilTransformer.transform(source, r);
			// The text is replaced only after the transform completes, so a TransformerException
			// leaves the document as it was and is reported in a dialog instead.
			SwingUtil.setText(comp, result.toString());
		} catch (TransformerException te) {
			ExceptionDialog.notify(ExceptionDialog.EXCEPTION, te);
		}

	}

	/**
	 * Unlike PasteAction there is no clipboard check; the editable and enabled state alone decide.
	 */
	public boolean isEnabled() {
		return comp.isEditable() && comp.isEnabled();
	}

}
