package com.pelvibex.swing.filechooser;

import com.pelvibex.util.I18N;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {
    public ExtensionFileFilter(String[] extensions, String description) {
        StringBuffer sb = new StringBuffer();

        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            this.extensions[i] = extensions[i].toUpperCase();
            if (i != 0)
                sb.append(", ").append("*").append(extensions[i]);
            else
                sb.append('*').append(extensions[i]);
        }

        this.description = I18N.getMessage(ExtensionFileFilter.class,
                                           "FILTER_DESCRIPTION", description, sb.toString());
    }

    public ExtensionFileFilter(String extension) {
        this(new String[] { extension },
             I18N.getMessage(ExtensionFileFilter.class,
                             "SINGLE_EXT_FILTER", extension.substring(1).toUpperCase()));
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;

        for (int i = 0; i < extensions.length; i++) {
            if (f.getName().toUpperCase().endsWith(extensions[i]))
                return true;
        }

        return false;
    }

    public String getDescription() {
        return description;
    }

    private String[] extensions;
    private String description;

    public static final ExtensionFileFilter FILTER_IMAGE = new ExtensionFileFilter(new String[]{".gif", ".png", ".jpg", ".jpeg"},
                                                                                   I18N.getMessage(ExtensionFileFilter.class, "IMAGE_FILES"));
    public static final ExtensionFileFilter FILTER_ZIP = new ExtensionFileFilter(new String[]{".zip"},
                                                                                 I18N.getMessage(ExtensionFileFilter.class, "ZIP_FILES"));
    public static final ExtensionFileFilter FILTER_XSD = new ExtensionFileFilter(new String[]{".xsd"},
                                                                                 I18N.getMessage(ExtensionFileFilter.class, "XML_SCHEMA_FILES"));
    public static final ExtensionFileFilter FILTER_XML = new ExtensionFileFilter(new String[]{".xml", ".xsd"},
                                                                                 I18N.getMessage(ExtensionFileFilter.class,
                                                                                                 "SINGLE_EXT_FILTER", "XML"));
    public static final ExtensionFileFilter FILTER_XML_ONLY = new ExtensionFileFilter(new String[]{".xml"},
            I18N.getMessage(ExtensionFileFilter.class,
            "SINGLE_EXT_FILTER", "XML"));
}
