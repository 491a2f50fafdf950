package com.pelvibex.swing.text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Paints a band behind the line that holds the caret.
 */
public class CurrentLineHighlighter implements Highlighter.HighlightPainter, CaretListener {
    private static final Color LINE_COLOR = new Color(232, 242, 254);

    private JTextComponent comp;
    private Rectangle lastLine = null;

    private CurrentLineHighlighter(JTextComponent comp) {
        this.comp = comp;
    }

    public static void install(JTextComponent comp) {
        CurrentLineHighlighter highlighter = new CurrentLineHighlighter(comp);
        comp.addCaretListener(highlighter);
        try {
            comp.getHighlighter().addHighlight(0, 0, highlighter);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle r = c.modelToView(c.getCaretPosition());
            if (r == null)
                return;
            g.setColor(LINE_COLOR);
            g.fillRect(0, r.y, c.getWidth(), r.height);
            lastLine = new Rectangle(0, r.y, c.getWidth(), r.height);
        } catch (BadLocationException e) {
            // the caret is beyond the text being edited: nothing to paint
        }
    }

    public void caretUpdate(CaretEvent e) {
        if (lastLine != null)
            comp.repaint(lastLine);
        try {
            Rectangle r = comp.modelToView(comp.getCaretPosition());
            if (r != null)
                comp.repaint(0, r.y, comp.getWidth(), r.height);
        } catch (BadLocationException ex) {
            comp.repaint();
        }
    }
}
