/*
 * Reads license files made of key=value lines, parses them into per-license tables, and writes
 * edited entry lists back out as key=value text. A caller first calls setLicenseDetails with a
 * file and a license key, which loads the raw text into m_details and m_licKey. tokenize then
 * parses that text and stores the ordered pairs in allLicenses and the grouped product names in
 * m_productDetails, both under that key, where the adapter, tool and server getters read them
 * back. Product names are sorted into groups through the static licenseGroup table. Read, save and
 * delete outcomes are reported to the user through message dialogs.
 */
package com.pelvibex.license.tool;

import com.pelvibex.util.StringUtil;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class LicenseFileImpl implements ILicenseImpl {
    /**
     * Shared by all instances, this maps a group name to the product names in it; findGroupName
     * treats any product in neither group as an adapter.
     */
    private static Hashtable licenseGroup = new Hashtable();
    /**
     * Static list of field labels in display order, filled once at class load; getEntries returns
     * this same Vector, so a change made by one caller is seen by every instance.
     */
    private static Vector entries = new Vector();
    private String m_details, m_licKey;
    private JDialog m_dialog;

    static {
        entries.add("Licensor");
        entries.add("Licensee");
        entries.add("Type");
        entries.add("Products");
        entries.add("HA");
        entries.add("XA");
        entries.add("SSL");
        entries.add("SCM");
        entries.add("bridge");
        entries.add("FES");
        entries.add("FPS");
        entries.add("MSMQ bridge");
        entries.add("MQSeries bridge");
        entries.add("Tibcorv bridge");
        entries.add("FMQ");
        entries.add("JMX");
        entries.add("BPEL");
        entries.add("EDI");
        entries.add("FSE");
        entries.add("CPU");
        entries.add("HT");
        entries.add("Bind to");
        entries.add("Host name");
        entries.add("IP address");
        entries.add("Expiration");
        entries.add("Signature");

        Vector vect = new Vector();
        vect.addElement("MQ");
        vect.addElement("FMQ");
        vect.addElement("FES");
        vect.addElement("FPS");
        licenseGroup.put("Servers", vect);

        vect = new Vector();
        vect.addElement("JMX");
        vect.addElement("FSE");
        vect.addElement("EDI");
        vect.addElement("FEPO");
        vect.addElement("FSSM");
        vect.addElement("FNAT");
        vect.addElement("FEM");
        vect.addElement("FDM");
        vect.addElement("FM");
        licenseGroup.put("Tools", vect);
    }

    /**
     * Filled by tokenize: maps each license key given to setLicenseDetails to an ArrayList of
     * String[]{key, value} pairs in file order.
     */
    private Hashtable allLicenses = new Hashtable(); // key= license file name, and value is the contents.
    /**
     * Maps a license key to a three-element list of adapters, tools and servers, each a
     * comma-joined string that may be empty; the three getters rely on this index order.
     */
    private Hashtable m_productDetails = new Hashtable();

    /**
     * The dialog is the parent for the read, delete and save error messages.
     */
    public LicenseFileImpl(JDialog dlg) {
        m_dialog = dlg;
    }

    public static Vector getEntries() {
        return entries;
    }

    public Hashtable getAllLicValues() {
        return allLicenses;
    }

    /**
     * Index 0 of the list tokenize built for this key; null if no Products line has been parsed
     * for it.
     */
    public String getAdapterNames(String licName) {
        ArrayList productDetails = (ArrayList)m_productDetails.get(licName);
        if(productDetails != null)
            return (String)productDetails.get(0);
        return null;
    }

    /**
     * Index 1 of the same list holds the Tools group names.
     */
    public String getToolNames(String licName) {
        ArrayList productDetails = (ArrayList)m_productDetails.get(licName);
        if(productDetails != null)
            return (String)productDetails.get(1);
        return null;
    }

    /**
     * Index 2 of the same list holds the Servers group names.
     */
    public String getServerNames(String licName) {
        ArrayList productDetails = (ArrayList)m_productDetails.get(licName);
        if(productDetails != null)
            return (String)productDetails.get(2);
        return null;
    }


    /**
     * Reads the file one byte at a time and appends each byte as a single char, so each byte value
     * from 0 to 255 becomes one character with no charset decoding. On any exception an error
     * dialog is shown and the empty string is returned, so callers cannot tell a failed read from
     * an empty file by the result alone.
     */
    public String getLicenseContents(File in) {
        StringBuffer sb = new StringBuffer();
        try {
            int c;
            InputStream fin = new FileInputStream(in);
            while ((c = fin.read()) != -1)
                sb.append((char)c);
            fin.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(m_dialog, "Unable to read license details from file!!" +
                    " Please contact licensing@vendor.example!!", "License import failed", JOptionPane.ERROR_MESSAGE);

            return "";
        }
        return sb.toString();
    }

    /**
     * Must run before tokenize, which reads both fields; a failed read leaves m_details empty, and
     * tokenize then records an empty pair list for this key.
     */
    public void setLicenseDetails(File in, String licKey) {
        m_details = getLicenseContents(in); // if this returns "", some error has occurred.
        m_licKey = licKey;
    }

    /**
     * Parses the license details into key/value pairs and groups the listed
     * products into adapters, tools and servers.
     */
    public Hashtable tokenize()   {
        ArrayList allInfo = new ArrayList(); // to hold contents of a license file!
        ArrayList singleProductDetails = new ArrayList();
        // Lines are split on newline only, and StringTokenizer skips empty tokens, so blank lines,
        // such as those the save methods write for empty keys, never reach the loop.
        StringTokenizer tok1 = new StringTokenizer(m_details, "\n");
        String token="";

        allInfo.clear();

        int allInfoIndex =0;

        int pdi = 0;

        /* PARSE license contents!!!!!!!
		 *  m_details -->
		 *  license file content from which the license has to be installed.
		 */
        while (tok1.hasMoreTokens()) {
            token = tok1.nextToken();
            StringTokenizer tok2 = new StringTokenizer(token, "=");
            String tmp = null;
            // The key is the text before the first '=', trimmed; the value is only the text up to
            // the next '=' and is not trimmed, so a carriage return at the end of a CRLF line
            // stays in it.
            String key = tok2.nextToken().trim();
            // A line such as " =x" has a blank key and is dropped entirely, so it is not added to
            // allInfo either.
            if (StringUtil.isEmpty(key)) continue;
            String val = "";

            // With no second token the value stays the empty string, and the pair is still
            // recorded.
            if (tok2.hasMoreElements())  //this check is done cos, the signature has no value!!!!!
                val = (String) tok2.nextElement();
            if (key.equalsIgnoreCase("Products")) {
                String svr = "";
                String tool = "";
                String adap = "";
                // The Products value is a ':'-separated list, and each item's name is the part
                // before its first ';'. Example: "(MQ;a):(JMX;b):(XYZ)" puts MQ in Servers, JMX in
                // Tools and XYZ, which matches neither group, in Adapters, and is stored as
                // ["XYZ", "JMX", "MQ"].
                StringTokenizer tok4 = new StringTokenizer(val, ":");
                String serverLicName = "", adaptLicName = "";

                while (tok4.hasMoreTokens()) {
                    String product = (String) tok4.nextElement();
                    StringTokenizer tok5 = new StringTokenizer(product, ";");

                    String productName = (String) tok5.nextElement();

                    if (StringUtil.isEmpty(productName)) continue;
                    // Stripping happens after the split on ';', so in "(MQ;a)" only the '(' is
                    // removed here; the ')' stayed with the discarded part. In "(XYZ)" both
                    // brackets are removed.
                    if (productName.startsWith("("))
                        productName = productName.substring(1);
                    if (productName.endsWith(")"))
                        productName = productName.substring(0, productName.length() - 1);
                    //find the Group to which the Name belongs
                    String groupName = findGroupName(productName);
                    if (groupName != null) {
                        if ("Servers".equalsIgnoreCase(groupName))
                            svr = svr + productName + ",";
                        else if ("Tools".equalsIgnoreCase(groupName))
                            tool = tool + productName + ",";
                        else
                            adap = adap + productName + ",";
                    }
                }
                // Each group string ends with a comma from the loop and is cut at its last comma,
                // so "MQ,FES," becomes "MQ,FES". Adapters, tools and servers are added in that
                // order at indexes 0, 1 and 2, even when a group is empty.
                if (!StringUtil.isEmpty(adap))
                    singleProductDetails.add(pdi++, adap.substring(0, adap.lastIndexOf(",")));
                else
                    singleProductDetails.add(pdi++, adap);
                if (!StringUtil.isEmpty(tool))
                    singleProductDetails.add(pdi++, tool.substring(0, tool.lastIndexOf(",")));
                else
                    singleProductDetails.add(pdi++, tool);
                if (!StringUtil.isEmpty(svr))
                    singleProductDetails.add(pdi++, svr.substring(0, svr.lastIndexOf(",")));
                else
                    singleProductDetails.add(pdi++, svr);

                // The list is stored under the current license key and replaces any product
                // details stored earlier for that key.
                if (singleProductDetails.size() > 0)
                    m_productDetails.put(m_licKey, singleProductDetails);

            }
            // Every parsed line, including Products, is kept as a pair in file order.
            allInfo.add(allInfoIndex++, new String[]{key, val});
        }

        // The returned table maps the license key to the values alone, in the same order as the
        // pairs stored in allLicenses.
        Object[] vals = new Object[allInfo.size()];

        for (int i = 0; i < allInfo.size(); i++) {
            vals[i] = ((String[]) allInfo.get(i))[1];

        }
        Hashtable entrySet = new Hashtable();
        allLicenses.put(m_licKey, allInfo);
        entrySet.put(m_licKey, vals);
        return entrySet;
    }

    public void addLicense(String licName) {
        File f;

        String licenseName = LMConstants.DEFAULT_PATH + File.separator + "licName";
        f = new File(licenseName);
        if (!f.exists()) {
        }
    }

    /**
     * Deletes DEFAULT_PATH/licenseKey. A missing file returns false with no message; otherwise the
     * user sees a success or error dialog, and the result of File.delete is returned.
     */
    public boolean deleteLicense(String licenseKey) {

        File toBeDeleted = new File(LMConstants.DEFAULT_PATH + File.separator + licenseKey);
        if(!toBeDeleted.exists())
            return false;
        if (toBeDeleted.delete()) {
            JOptionPane.showMessageDialog(m_dialog, licenseKey + " - License uninstalled successfully",
                                "License uninstalled", JOptionPane.DEFAULT_OPTION);
            return true;
        } else
            JOptionPane.showMessageDialog(m_dialog, licenseKey + " - Error uninstalling license. The License file cannot be deleted." ,
                    "Uninstallation error", JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Asks the user for a target file, starting in DEFAULT_PATH, and writes each entry there as a
     * key=value line.
     */
    public void saveInfo(Component parent, ArrayList allEntries) {
        JFileChooser fc = new JFileChooser(LMConstants.DEFAULT_PATH);        //Create a file chooser
        int returnVal = fc.showSaveDialog(fc);
        fc.setFileFilter(new ExtFileFilter());
        // 0 is JFileChooser.APPROVE_OPTION, so cancelling or closing the chooser writes nothing.
        if(returnVal==0) {
            File f = fc.getSelectedFile();
            if(f==null) {
                JOptionPane.showMessageDialog(parent, "Please enter a valid extension for the file you are saving!!" +
                    " \n Valid extensions are '.info' for mavhine information and '.lic' for license files.",
                    "Save failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(f.exists()) {
                // The option type passed has the value of OK_CANCEL_OPTION, so the dialog shows OK
                // and Cancel; only a Cancel result stops the overwrite, and closing the dialog
                // lets it go ahead.
                if(JOptionPane.showOptionDialog(parent, "File exists!! Overwrite?", "File Exists",
                    JOptionPane.CANCEL_OPTION, JOptionPane.DEFAULT_OPTION, null, null, null)== JOptionPane.CANCEL_OPTION)
                    return;
            }

            StringBuffer strBuff = new StringBuffer();
            for(int i=0;i<allEntries.size();i++) {
                // The newline is added before the empty-key check, so a skipped entry still leaves
                // a blank line: entries [A,1], ["",x], [B,2] are written as A=1, an empty line,
                // then B=2. tokenize ignores such blank lines when the file is read back.
                if(i!=0) strBuff.append("\n");
                String[] strs = (String[])allEntries.get(i);
                if(StringUtil.isEmpty(strs[0])) continue;
                strBuff.append(strs[0]);
                strBuff.append("=");
                strBuff.append(strs[1]);
            }
            try {
                FileOutputStream fos = new FileOutputStream(f);
                // getBytes uses the platform default charset; a write failure is shown in a dialog
                // and is not rethrown.
                fos.write(strBuff.toString().getBytes());
                fos.close();
            } catch(Exception e) {
                JOptionPane.showMessageDialog(m_dialog, "Error while trying to save the information. Please send the " +
                			   "screenshot of the info table instead", "Invalid file operation", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Uses the same serialization as saveInfo, but the target is fixed to DEFAULT_PATH/licName and
     * no chooser is shown.
     */
    public void saveLicenseFile(Component parent, String licName, ArrayList allEntries) {

       File f = new File(LMConstants.DEFAULT_PATH + File.separator + licName);

       if(f.exists()) {
            if(JOptionPane.showOptionDialog(parent, "File exists!! Overwrite?", "File Exists",
                JOptionPane.CANCEL_OPTION, JOptionPane.DEFAULT_OPTION, null, null, null)== JOptionPane.CANCEL_OPTION)
                return;
        }

        StringBuffer strBuff = new StringBuffer();
        for(int i=0;i<allEntries.size();i++) {
            if(i!=0) strBuff.append("\n");
            String[] strs = (String[])allEntries.get(i);
            if(StringUtil.isEmpty(strs[0])) continue;
            strBuff.append(strs[0]);
            strBuff.append("=");
            strBuff.append(strs[1]);
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(strBuff.toString().getBytes());
            fos.close();
        } catch(Exception e) {
            JOptionPane.showMessageDialog(m_dialog, "Error while trying to save the information. Please send the " +
                            			   "screenshot of the info table instead", "Invalid file operation", JOptionPane.ERROR_MESSAGE);
        }
	}

    /**
     * This method takes a product name & returns the groupName to which the product belongs
     * to.
     *
     * @param productName String
     *
     * @return String
     * 			 returns either Servers or Tools or Adapters
     */
    private String findGroupName(String productName) {
        // Membership is an exact, case-sensitive match against each Vector. The two groups share
        // no names, so the unordered Hashtable enumeration gives the same answer in any order. A
        // name in neither group, such as "mq" in lower case, falls through to Adapters.
        Enumeration keys = licenseGroup.keys();

        while (keys.hasMoreElements()) {
            String groupName = (String) keys.nextElement();
            Vector vect = (Vector) licenseGroup.get(groupName);

            if (vect.contains(productName))
               return groupName;

        }
        return "Adapters";
    }

    /**
     * Accepts only files whose names end in .info or .lic; getDescription returns null, so no
     * description text is supplied.
     */
    class ExtFileFilter extends FileFilter {
        public String getDescription() {
            return null;
        }
        public boolean accept(File f) {
            if(!f.getName().endsWith(".info") && !f.getName().endsWith(".lic"))
                return false;
            return true;
        }
    }
}
