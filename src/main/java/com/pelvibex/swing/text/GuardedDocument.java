/*
 * Keeps a plain text document in which listed ranges are read-only. addPosition records each range
 * as a pair of Swing Position objects, which the document shifts as text is edited elsewhere, so
 * each guard follows its text. insertString and remove check every pair before passing the edit on
 * to PlainDocument, and silently drop it otherwise.
 */
package com.pelvibex.swing.text;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;

public class GuardedDocument extends PlainDocument {
    /**
     * Raw list whose elements are two-element Position arrays: the start of a range, then its end.
     */
    ArrayList pos = new ArrayList();
    
    public void addPosition(int offs0, int offs1) throws BadLocationException{
        pos.add(new Position[]{createPosition(offs0), createPosition(offs1)});
    }
    
    /**
     * Returns the text between the end of range segment1 and the start of range segment2, where
     * both are indexes into pos.
     */
    public String getTextPortion(int segment1, int segment2) throws BadLocationException{
        Position []bounds1 = (Position[])pos.get(segment1);
        Position []bounds2 = (Position[])pos.get(segment2);
        return getText(0, getLength()).substring(bounds1[1].getOffset(), bounds2[0].getOffset());
    }
    
    @Override
    public void insertString(int offs,
            String str,
            AttributeSet a) throws BadLocationException {
        for(int i=0; i < pos.size(); i++){
            Position[] bounds = (Position[])pos.get(i);
            // Both ends count as guarded: with a guard from 1 to 39, inserts at 1 or 39 are
            // dropped, while inserts at 0 or 40 are allowed.
            if(offs >= bounds[0].getOffset() && offs <= bounds[1].getOffset())
                return;
        }
        
        super.insertString(offs, str, a);
    }
    
    @Override
    public void remove(int offs, int len) throws BadLocationException {
        for(int i=0; i < pos.size(); i++){
            Position[] bounds = (Position[])pos.get(i);
            if(offs + len <= bounds[0].getOffset()) //ends before the guarded segment
                continue;
            // Sorts the removal bounds together with the guard start and one past the guard end.
            // With guard 1..39 and removal 10..15 this gives 1,10,15,40; 40 is not next to 1, so
            // the removal cuts into the guard and is refused. Removal 45..47 gives 1,40,45,47 and
            // passes.
            int array[] = new int[]{offs, offs + len, bounds[0].getOffset(), bounds[1].getOffset() + 1};
            Arrays.sort(array);
            int sm_i = Arrays.binarySearch(array, bounds[0].getOffset());
            if(sm_i + 1 != Arrays.binarySearch(array, bounds[1].getOffset() + 1))
                return; //if the segment to be removed overlaps with any one segment
            // The guard start at index 1, with its end right after it, means the removal starts
            // before the guard and ends after it, covering it whole.
            if(sm_i == 1) //if it is within the guarded segment
                return;
        }
        
        super.remove(offs, len);
    }
    
    public static void main(String args[]) throws Exception{
        JFrame f = new JFrame();
        f.setSize(200, 200);
        
        GuardedDocument gd = new GuardedDocument();
        gd.insertString(0, "public void myFadsfunc(int x, bool y) { }\n", null);
        gd.insertString(0, "\n", null);
        // Guards offset 1 through three characters before the end, so typing is accepted only at
        // offset 0 or from the character before the closing brace onward.
        gd.addPosition(1, gd.getLength() - 3);
        
        XTextArea ta = new XTextArea();
        ta.setDocument(gd);
        f.getContentPane().add(new JScrollPane(ta));
        f.show();
    }
}
