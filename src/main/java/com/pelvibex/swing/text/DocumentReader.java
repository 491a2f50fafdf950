package com.pelvibex.swing.text;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * Reads the text of a document, from its start to the end it has when the reading gets there.
 */
public class DocumentReader extends Reader {
    private Document doc;
    private int position = 0;
    private Segment segment = new Segment();

    public DocumentReader(Document doc) {
        this.doc = doc;
        segment.setPartialReturn(true);
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
        if (doc == null)
            throw new IOException("reader closed");
        int available = doc.getLength() - position;
        if (available <= 0)
            return -1;
        if (len == 0)
            return 0;
        try {
            doc.getText(position, Math.min(len, available), segment);
        } catch (BadLocationException e) {
            throw new IOException(e.getMessage());
        }
        System.arraycopy(segment.array, segment.offset, cbuf, off, segment.count);
        position += segment.count;
        return segment.count;
    }

    public void close() {
        doc = null;
    }
}
