package com.pelvibex.swing.plaf.blue;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.metal.MetalComboBoxIcon;

/**
 * A combo box for toolbars whose arrow button has the flat {@link BlueishButtonUI} look.
 */
public class BlueishComboBoxUI extends BasicComboBoxUI {

    protected JButton createArrowButton() {
        JButton button = new JButton(new MetalComboBoxIcon());
        button.setUI(new BlueishButtonUI());
        // The same name BasicComboBoxUI gives its own arrow button.
        button.setName("ComboBox.arrowButton");
        return button;
    }
}
