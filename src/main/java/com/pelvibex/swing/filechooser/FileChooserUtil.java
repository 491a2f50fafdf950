package com.pelvibex.swing.filechooser;

import com.pelvibex.swing.ActiveWindowTracker;
import com.pelvibex.util.io.FileUtil;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooserUtil {
    public static File currentDir = FileUtil.DESKTOP_DIR;

    public static File[] getSelectedFiles(String title,
                                          int dialogType,
                                          File currentDirectory,
                                          String selectedFile,
                                          int fileSelectionMode,
                                          boolean isMultiSelectionEnabled,
                                          FileFilter[] choosableFileFilters,
                                          FileFilter fileFilter) {
        XFileChooser fc = new XFileChooser();
        if (title != null)
            fc.setDialogTitle(title);
        fc.setDialogType(dialogType);
        if (currentDirectory == null)
            currentDirectory = FileUtil.DESKTOP_DIR;
        fc.setCurrentDirectory(currentDirectory);
        if (selectedFile != null)
            fc.setSelectedFile(new File(currentDirectory, selectedFile));

        fc.setFileSelectionMode(fileSelectionMode);
        fc.setMultiSelectionEnabled(isMultiSelectionEnabled);
        if (choosableFileFilters == null && fileFilter != null)
            choosableFileFilters = new FileFilter[]{fileFilter};
        if (choosableFileFilters != null) {
            for (int i = 0; i < choosableFileFilters.length; i++)
                fc.addChoosableFileFilter(choosableFileFilters[i]);
        }
        if (fileFilter != null)
            fc.setFileFilter(fileFilter);
        try {
            if (fc.showDialog(ActiveWindowTracker.findActiveWindow(), null) == JFileChooser.APPROVE_OPTION)
                return isMultiSelectionEnabled ? fc.getSelectedFiles() : new File[]{fc.getSelectedFile()};
            return new File[0];
        } finally {
            currentDir = fc.getCurrentDirectory();
        }
    }

    public static File getSelectedFile(String title,
                                       int dialogType,
                                       File currentDirectory,
                                       String selectedFile,
                                       int fileSelectionMode,
                                       FileFilter[] choosableFileFilters,
                                       FileFilter fileFilter) {
        File[] ret = getSelectedFiles(title, dialogType, currentDirectory, selectedFile,
                                      fileSelectionMode, false,
                                      choosableFileFilters,
                                      fileFilter);
        return ret.length == 0 ? null : ret[0];
    }
}
