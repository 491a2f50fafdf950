/*
 * Exercises the text area over a document with a guarded range, and the indent actions that shift
 * every line a selection touches.
 */
package com.pelvibex.swing.text;

import static org.junit.Assert.assertEquals;

import com.pelvibex.swing.text.actions.LeftIndentAction;
import com.pelvibex.swing.text.actions.RightIndentAction;

import org.junit.Test;

public class XTextAreaTest {

    @Test
    public void typingIntoTheGuardedSpanLeavesTheDocumentUnchanged() throws Exception {
        GuardedDocument doc = new GuardedDocument();
        doc.insertString(0, "public void f(int x) { }\n", null);
        doc.insertString(0, "\n", null);
        // The range is registered after both inserts, so its offsets refer to the final text: 1 up
        // to the length minus 3.
        doc.addPosition(1, doc.getLength() - 3);
        String guarded = doc.getText(0, doc.getLength());
        XTextArea area = new XTextArea();
        area.setDocument(doc);

        // Each of these edits reaches into the range: an insert at 8, a delete of 3 to 12, and a
        // delete of 0 to 5 that overlaps its start. The text must stay exactly as it was.
        area.setCaretPosition(8);
        area.replaceSelection("static ");
        area.select(3, 12);
        area.replaceSelection("");
        area.select(0, 5);
        area.replaceSelection("");
        assertEquals(guarded, doc.getText(0, doc.getLength()));

        // Offset 0 lies before the range, so this insert goes through and only prefixes the text.
        area.setCaretPosition(0);
        area.replaceSelection("// f\n");
        assertEquals("// f\n" + guarded, doc.getText(0, doc.getLength()));
    }

    @Test
    public void indentActionsShiftTheSelectedLinesByATabWidth() throws Exception {
        XTextArea area = new XTextArea("a {\n  b;\n}\nlast");
        area.select(0, area.getText().indexOf('}'));
        // The selection ends at '}', so the three lines up to it gain four spaces each, and "last"
        // is left alone.
        RightIndentAction.indent(area);
        assertEquals("    a {\n      b;\n    }\nlast", area.getText());

        area.select(0, area.getText().indexOf('}'));
        // The first left indent removes the four added spaces. The second removes the two original
        // spaces before b, and leaves lines that have no leading space as they are.
        LeftIndentAction.indent(area);
        LeftIndentAction.indent(area);
        assertEquals("a {\nb;\n}\nlast", area.getText());
    }
}
