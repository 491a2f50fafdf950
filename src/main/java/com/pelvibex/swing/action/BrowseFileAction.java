package com.pelvibex.swing.action;

import com.pelvibex.swing.filechooser.FileChooserUtil;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Action for the 'Browse ... ' button. When this button is pressed, a file chooser dialog will be displayed. In the
 * call back method of the dialog the file selected will be set as the text of the text component.
 */

public class BrowseFileAction extends AbstractAction
{
    protected FileFilter[] filters;
    protected FileFilter defaultFilter;
    protected int selectionMode = JFileChooser.FILES_ONLY;
    protected int dialogType = 0;
    protected String dialogTitle;
    protected File currentDir;

    /**
     * Creates a browse action.
     */
    public BrowseFileAction()
    {
        super("Browse...");
    }

    /**
     * Creates a browse action.
     *
     * @param filters       the filters available.
     * @param defaultFilter the default filter.
     * @param selectionMode the selection mode.
     * @param dialogType    the type of chooser to be shown. It can take values JFileChooser.SAVE_DIALOG,
     *                      JFileChooser.OPEN_DIALOG
     * @param dialogTitle   the title of the dialog
     * @param currentDir    the current dir from where the browsing has to start.
     */
    public BrowseFileAction(FileFilter[] filters, FileFilter defaultFilter,
                            int selectionMode, int dialogType, String dialogTitle, File currentDir)
    {
        super("Browse...");
        this.filters = filters;
        this.defaultFilter = defaultFilter;
        this.selectionMode = selectionMode;
        this.dialogType = dialogType;
        this.dialogTitle = dialogTitle;
        this.currentDir = currentDir;
    }

    /**
     * @see AbstractAction#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // The event source must be the text component itself; any other source throws
        // ClassCastException.
        JTextComponent fileNameTextField = (JTextComponent) e.getSource();
        String fileName = fileNameTextField.getText().trim();

        String currentFileName = null;

        // Only a path with a parent directory changes where the chooser starts. For "/tmp/a.txt"
        // it opens in "/tmp" with "a.txt" preselected, while a bare "a.txt" leaves both unchanged.
        if (fileName.length() > 0) {
            File file = new File(fileName);

            File parentFile = file.getParentFile();
            if (parentFile != null) {
                // This overwrites the field, so the directory is remembered for the next press
                // even if the text is later cleared.
                currentDir = parentFile;
                currentFileName = file.getName();
            }
        }
        // This falls back to the shared FileChooserUtil directory only when neither the
        // constructor nor the text gave one.
        if (currentDir == null) {
            currentDir = FileChooserUtil.currentDir;
        }
        File selFile = FileChooserUtil.getSelectedFile(dialogTitle, dialogType,
                currentDir, currentFileName, selectionMode, filters, defaultFilter);

        // When no file is returned, the text is left as it was.
        if (selFile != null) {
            setFile(fileNameTextField, selFile);
            // Moving the caret to the start keeps the beginning of a long path visible.
            fileNameTextField.setCaretPosition(0);
        }
    }

    /**
     * Subclasses can override this to change how the chosen file is written into the field.
     */
    protected void setFile(JTextComponent fileNameTextField, File file)
    {
        fileNameTextField.setText(file.toString());
    }
}
