package com.pelvibex.swing.text;

import com.pelvibex.swing.SwingUtil;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Helpers for editor panes.
 */
public class EditorUtil {

    /**
     * Returns the editor in a scroll pane with line numbers in its row header.
     */
    public static JComponent createEditorComponent(JEditorPane editor) {
        JScrollPane scroll = new JScrollPane(editor);
        scroll.setRowHeaderView(new LineGutter(editor));
        return scroll;
    }

    /**
     * Makes the pane a plain text editor in the code font, keeping its text.
     */
    public static void hackIssue57447(JEditorPane editor) {
        String text = editor.getText();
        editor.setEditorKit(JEditorPane.createEditorKitForContentType("text/plain"));
        editor.setFont(SwingUtil.CODE_FONT);
        editor.setText(text);
    }
}
