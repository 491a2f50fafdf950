/*
 * Paints line numbers beside a text component, for use as a scroll pane row header. The gutter
 * takes its height from the editor's preferred size and its width from the digit count of the line
 * count. On each paint it maps the visible rectangle's top and bottom to document lines, then
 * draws each number at the y of its line's first character. It listens to the editor's document,
 * re-registers when the editor's "document" property changes, and repaints on every edit so the
 * numbers follow added or removed lines.
 */
package com.pelvibex.swing.text;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class LineGutter extends JComponent implements PropertyChangeListener, DocumentListener {
    JTextComponent comp; //the owning editor

    public LineGutter(JTextComponent comp) {
        this.comp = comp;

        Document doc = comp.getDocument();
        doc.addDocumentListener(this);
        // Only the listener on the current document is added here; propertyChange moves it when
        // the editor gets a new document.
        comp.addPropertyChangeListener("document", this);

        Color c = new Color(244, 244, 244);
        setBackground(c);
    }

    /**
     * Layout from the right edge: a 5-pixel white margin after a partition line at w - 5, with
     * numbers right-aligned so they end 7 pixels from the edge.
     */
    public void paint(Graphics g) {
        super.paintChildren(g);

        int w = getWidth();
        int h = getHeight();

        //background
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);

        //left strip
        g.setColor(getBackground());
        g.fillRect(0, 0, w - 5, h);
        //draw a partition line
        g.setColor(Color.lightGray);
        g.drawLine(w - 5, 0, w - 5, h);

        g.setColor(Color.black);
        Font font = comp.getFont();
        FontMetrics fm = g.getFontMetrics(font);
        g.setFont(font);
        // Adding ascent and leading to a line's top gives the text baseline that drawString
        // expects.
        int offset = fm.getAscent() + fm.getLeading();
        int firstLine = getFirstLine();
        int lastLine = getLastLine();

        for (int line = firstLine; line <= lastLine; line++) {
            //draw the line number string
            int xOffset = w - fm.stringWidth((line + 1) + "") - 7;
            int yOffset = lineToY(line) + offset;
            g.drawString((line + 1) + "", xOffset, yOffset);
        }
    }

    /**
     * Returns the top y of the line's first character in editor coordinates, or 0 when that offset
     * cannot be mapped to the view.
     */
    private int lineToY(int line) {
        int y = 0;
        try {
            int start = DocumentUtil.getLineStartOffset(comp.getDocument(), line);
            Rectangle visualRect = comp.getUI().modelToView(comp, start);
            y = visualRect.y;
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return y;
    }

    private int getFirstLine() {
        Point p = comp.getVisibleRect().getLocation();
        int offset = comp.getUI().viewToModel(comp, p);
        return DocumentUtil.getLineOfOffset(comp.getDocument(), offset);
    }

    /**
     * Uses the bottom edge of the visible rectangle, so a partly visible last line is still
     * numbered.
     */
    private int getLastLine() {
        Rectangle viewRect = comp.getVisibleRect();
        Point p = viewRect.getLocation();
        p.y += viewRect.height;
        int offset = comp.getUI().viewToModel(comp, p); //the offset at the point "p"
        return DocumentUtil.getLineOfOffset(comp.getDocument(), offset);
    }

    @Override
    public Dimension getPreferredSize() {
        // Copying the editor's height keeps the gutter as tall as the text, so both scroll
        // together.
        Dimension d = comp.getPreferredSize();
        FontMetrics m = getFontMetrics(getFont());
        int lineCount = DocumentUtil.getLineCount(comp.getDocument());
        // For example, 120 lines gives the width of "120" plus 12 pixels.
        d.width = m.stringWidth("" + lineCount) //width of the line number string
                + 7 + 5; //for drawing padding and partition line
        return d;
    }

    //the document property is changed. add/remove DocumentListener from it
    public void propertyChange(PropertyChangeEvent evt) {
        // Each step sits in its own try, so a null old or new value, as when no document was set
        // before, skips only that step.
        Document oldDoc = null, newDoc = null;
        try {
            oldDoc = (Document) evt.getOldValue();
            oldDoc.removeDocumentListener(this);
        } catch (Exception e) {
        }
        try {
            newDoc = (Document) evt.getNewValue();
            newDoc.addDocumentListener(this);
        } catch (Exception e) {
        }
    }

    //implements DocumentListener
    public void insertUpdate(DocumentEvent e) {
        // Any insert or removal can change the line count and line positions, so the whole gutter
        // is redrawn.
        repaint();
    }

    //implements DocumentListener
    public void removeUpdate(DocumentEvent e) {
        repaint();
    }

    //implements DocumentListener
    public void changedUpdate(DocumentEvent e) {
        repaint();
    }
}
