package com.pelvibex.swing.plaf.blue;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A flat button look for toolbars: no border until the mouse is over the button, then a bluish fill;
 * a darker fill while pressed or selected (toggle buttons).
 */
public class BlueishButtonUI extends BasicButtonUI {
    static final Color ROLLOVER_FILL = new Color(225, 235, 250);
    static final Color PRESSED_FILL = new Color(190, 210, 240);
    static final Color LINE = new Color(100, 140, 200);

    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Rollover has to be on, or model.isRollover never becomes true and the hover fill never
        // shows.
        b.setRolloverEnabled(true);
        // Not opaque, so BasicButtonUI paints no background; the fill below appears only on hover,
        // press or selection.
        b.setOpaque(false);
        b.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }

    public void paint(Graphics g, JComponent c) {
        ButtonModel model = ((AbstractButton) c).getModel();
        // Reads as (armed && pressed) || selected: held down with the mouse still over the button,
        // or a selected toggle button.
        boolean pressed = model.isArmed() && model.isPressed() || model.isSelected();
        // Disabled buttons get neither fill nor outline.
        if (c.isEnabled() && (pressed || model.isRollover())) {
            g.setColor(pressed ? PRESSED_FILL : ROLLOVER_FILL);
            // One pixel less on each side so that the fill and the outline drawn next, which
            // covers width + 1 pixels, stay inside the bounds.
            g.fillRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
            g.setColor(LINE);
            g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
        }
        // Text and icon are painted after the fill so that they stay on top.
        super.paint(g, c);
    }
}
