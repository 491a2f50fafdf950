/*
 * Declares what a license manager implementation provides: adding, deleting and saving licenses,
 * reading license values, and looking up adapter, tool and server names.
 */
package com.pelvibex.license.tool;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public interface ILicenseImpl
{

    public abstract void addLicense(String licenseDir);

   

    public abstract boolean deleteLicense(String s);

    public abstract Hashtable getAllLicValues();

    public abstract void saveInfo(Component component, ArrayList arraylist);

    public abstract void saveLicenseFile(Component component, String s, ArrayList arraylist);

    public abstract void setLicenseDetails(File file, String s);

    public abstract Hashtable tokenize();

    public abstract String getAdapterNames(String s);

    public abstract String getToolNames(String s);

    public abstract String getServerNames(String s);

    /**
     * Interface fields are implicitly static and final, so this one Vector is shared by every
     * implementation and every class that reads it.
     */
    public static final Vector entries = new Vector();

}
