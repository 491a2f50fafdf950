package com.pelvibex.swing.filechooser;

import com.pelvibex.util.I18N;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class XFileChooser extends JFileChooser {
    public XFileChooser() {
        super();
    }

    public XFileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public XFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    public XFileChooser(FileSystemView fsv) {
        super(fsv);
    }

    public XFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public XFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    public void approveSelection() {
        if (getDialogType() == JFileChooser.OPEN_DIALOG) {
            File[] files = isMultiSelectionEnabled() ? getSelectedFiles() : new File[]{getSelectedFile()};
            for (int i = 0; i < files.length; i++) {
                if (!files[i].exists()) {
                    JOptionPane.showMessageDialog(this, I18N.getMessage(XFileChooser.class,
                                                                        "FILE_NOT_FOUND", files[i]));
                    return;
                }
            }
        } else if (getDialogType() == JFileChooser.SAVE_DIALOG) {
            File selectedFile = getSelectedFile();
            if (selectedFile.exists()) {
                if (JOptionPane.showConfirmDialog(this, I18N.getMessage(XFileChooser.class,
                                                                        "FILE_ALREADY_EXISTS", selectedFile),
                                                  getDialogTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;
            }
        }
        super.approveSelection();
    }
}
