package com.pelvibex.swing.text;

import com.pelvibex.swing.SwingUtil;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * This class listens to the focus change in focusOwner property and selects all the text in the text components
 */
public class TextSelectionHandler implements PropertyChangeListener {
    /**
     * Client property key. Set it to Boolean.TRUE on a component to keep it from having its text
     * selected on focus.
     */
    public static final String NO_SELECT_ALL = "NO_SELECT_ALL";
    
    
    /**
     * store the hash (using object.hashcode) of the previously focussed component
     */
    private int hashOfPreviousComponent = 0;

    public void propertyChange(PropertyChangeEvent event) {
        Object comObj = event.getNewValue();
    	if(!(comObj instanceof Component))
            return;

        Component com = (Component)event.getNewValue();
        if(com == null || !"focusOwner".equals(event.getPropertyName()))
            return;

    	// Two different components with the same hash code count as the same one here.
    	int hash = comObj.hashCode();
    	if(hashOfPreviousComponent == hash)
            return;
        //current component is a new component
    	hashOfPreviousComponent = hash;
        
        if(com instanceof JComponent && Boolean.TRUE.equals(((JComponent)com).getClientProperty(NO_SELECT_ALL)))
            return;

        // JFormattedTextField must be tested before JTextField because it is a subclass. It gets
        // queued key events rather than a direct selection.
        if(com instanceof JFormattedTextField)
            forceSelectAll(com); //sending select all key events
        else if(com instanceof JTextField)
            SwingUtil.selectAll((JTextComponent)com); 
    }

    //sends select all key events to the component to which the focus is gained
    private void forceSelectAll(Component com){
        // Posted events run after those already queued, so the Home and Shift+End presses come
        // after any pending focus handling.
        EventQueue evtQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
        //first navigate to the beginning of the textbox (pressing Home key)
        evtQ.postEvent(new KeyEvent(com, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
        //then select all from the beginning of the textbox to the end (pressing Shift + End key)
        evtQ.postEvent(new KeyEvent(com, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED));
    }
    
}
