package com.pelvibex.swing.text;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/**
 * Line oriented helpers for documents whose root element has one child element per line.
 * Lines and columns count from 0.
 */
public class DocumentUtil {

    public static int getLineCount(Document doc) {
        return doc.getDefaultRootElement().getElementCount();
    }

    public static int getLineOfOffset(Document doc, int offset) {
        return doc.getDefaultRootElement().getElementIndex(offset);
    }

    public static int getLineStartOffset(Document doc, int line) throws BadLocationException {
        return getLine(doc, line).getStartOffset();
    }

    /**
     * Returns the text of the line without its line separator.
     */
    public static String getLineText(Document doc, int line) throws BadLocationException {
        Element element = getLine(doc, line);
        int end = Math.min(element.getEndOffset(), doc.getLength() + 1) - 1;
        return doc.getText(element.getStartOffset(), end - element.getStartOffset());
    }

    /**
     * Returns the offset of the column on the line; a column past the end of the line gives the line's end.
     */
    public static int getOffSet(Document doc, int line, int col) throws BadLocationException {
        Element element = getLine(doc, line);
        if (col < 0)
            throw new BadLocationException("column " + col, col);
        return Math.min(element.getStartOffset() + col, element.getEndOffset() - 1);
    }

    public static void setTabSize(Document doc, int tabSize) {
        doc.putProperty(PlainDocument.tabSizeAttribute, Integer.valueOf(tabSize));
    }

    private static Element getLine(Document doc, int line) throws BadLocationException {
        Element root = doc.getDefaultRootElement();
        if (line < 0 || line >= root.getElementCount())
            throw new BadLocationException("line " + line, line);
        return root.getElement(line);
    }
}
