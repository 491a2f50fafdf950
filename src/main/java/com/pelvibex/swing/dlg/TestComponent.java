/*
 * Builds a two-tab panel for trying out a Test. The input tab has buttons to generate a sample,
 * optionally validate, and execute. The output tab shows the result and can also be validated.
 * Generating fills the input pane from the Test. Executing reads the input document through the
 * Test and writes the result into the output pane. Exceptions from any action are shown through
 * ExceptionDialog rather than passed on.
 */
package com.pelvibex.swing.dlg;

import com.pelvibex.swing.ExceptionDialog;
import com.pelvibex.swing.layout.EqualsLayout;
import com.pelvibex.swing.text.DocumentReader;
import com.pelvibex.swing.text.EditorUtil;
import com.pelvibex.util.I18N;
import com.pelvibex.util.io.Test;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Tester Component
 *
 */

public class TestComponent extends JPanel {
    /**
     * Supplies content types, validators, samples and the execution; the constructor calls it at
     * once, so it cannot be null.
     */
    protected Test test;

    /**
     * Tab 0 is the input tab and tab 1 the output tab, in the order the constructor adds them;
     * testAction relies on index 1.
     */
    protected JTabbedPane tabPane = new JTabbedPane();
    protected JEditorPane inputPane;
    protected JEditorPane outputPane;

    public TestComponent(Test test) {
        super();

        setLayout(new BorderLayout());
        setDoubleBuffered(true);
        setOpaque(true);
        updateUI();

        this.test = test;

        //the input and output message panes
        inputPane = new JEditorPane(test.getContentType(true), "");
        outputPane = new JEditorPane(test.getContentType(false), "");

        //input message controls
        JPanel panel;
        panel = new JPanel(new BorderLayout());
        // sampleAction and testAction are field initializers, which run before this constructor
        // body, so they are already set here.
        panel.add(new JButton(sampleAction), BorderLayout.WEST);
        
        JPanel subPanel = new JPanel(new EqualsLayout(5));
        // A validate button is added only when the Test offers a validator for that side;
        // ValidateAction fetches the validator again when clicked.
        if( test.getValidator(true)!=null)
        	subPanel.add(new JButton(new ValidateAction(true)));
        subPanel.add(new JButton(testAction));
        subPanel.add(new JButton(new DisposeAction(false)));
        panel.add(subPanel);
        
        //input message panel
        JScrollPane scrollPane = new JScrollPane(inputPane);
        JPanel container = new JPanel(new BorderLayout(5, 5));
        container.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        container.add(scrollPane, BorderLayout.CENTER);
        container.add(panel, BorderLayout.SOUTH);
        tabPane.addTab(I18N.getMessage(TestComponent.class, "LBL_INPUT_MESSAGE"), container);

        //output message controls
        subPanel = new JPanel(new EqualsLayout(5));
        if( test.getValidator(false)!=null)
        	subPanel.add(new JButton(new ValidateAction(false)));
        subPanel.add(new JButton(new DisposeAction(false)));
        
        //output message panel
        panel = subPanel;
        scrollPane = new JScrollPane(outputPane);
        container = new JPanel(new BorderLayout(5, 5));
        container.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        container.add(scrollPane, BorderLayout.CENTER);
        container.add(panel, BorderLayout.SOUTH);
        tabPane.addTab(I18N.getMessage(TestComponent.class, "LBL_OUTPUT_MESSAGE"), container);

        // Added without a constraint, so BorderLayout puts the tabs in the centre.
        add(tabPane);
        
        setPreferredSize(new Dimension(650,400));

        EditorUtil.hackIssue57447(inputPane);
        EditorUtil.hackIssue57447(outputPane);
    }

    Action sampleAction = new AbstractAction(I18N.getMessage(TestComponent.class, "LBL_GENERATE_SAMPLE")) {

        public void actionPerformed(ActionEvent e) {
            try {
                // The sample is buffered as bytes and turned into text with the platform default
                // charset.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                test.generateSample(os);
                inputPane.setText(os.toString());
                inputPane.setCaretPosition(0);
            }
            catch(Exception ex) {
                ExceptionDialog.notify(ExceptionDialog.EXCEPTION, ex);
            }
        }
    };

    Action testAction = new AbstractAction(I18N.getMessage(TestComponent.class, "LBL_EXECUTE")) {

        public void actionPerformed(ActionEvent e) {
            try {
                tabPane.setSelectedIndex(1);
                // Cleared first so that a failing run leaves the output empty rather than showing
                // an earlier result.
                outputPane.setText("");
                StringWriter writer = new StringWriter();
                test.execute(new DocumentReader(inputPane.getDocument()), writer);
                outputPane.setText(writer.toString());
                outputPane.setCaretPosition(0);
            }
            catch(Exception ex) {
                ExceptionDialog.notify(ExceptionDialog.EXCEPTION, ex);
            }
        }
    };
    
    class ValidateAction extends AbstractAction {
    	private boolean input;
    	
    	public ValidateAction(boolean input) {
    		super(I18N.getMessage(TestComponent.class,"VALIDATE_MESSAGE"));
    		this.input = input;
    	}
    	public void actionPerformed(ActionEvent ae) {
    		try {
    		    // True picks the input pane, false the output pane.
    		    JEditorPane contentPane = (input) ? inputPane : outputPane;
    			test.getValidator(input).validate(new DocumentReader(contentPane.getDocument()));
    			// Reached only when validate returns without throwing.
    			JOptionPane.showMessageDialog(TestComponent.this,I18N.getMessage(TestComponent.class, "VALIDATION_SUCCESFULL"));
    		}
    		catch(Exception e) {
    			ExceptionDialog.notify(ExceptionDialog.EXCEPTION, e);
    		}
    	}
    }
}
