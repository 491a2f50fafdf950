/*
 * Builds signed license files. The constructor loads the known feature names and a hex-encoded
 * private key. Each createLicense call then turns a map of field values into a license, adds
 * issued and expiry dates, signs it and writes it to a file. The two bean overloads attach a
 * product or bundle to the license bean, let the bean fill the map, and pass the result to the
 * path-and-map overload, which does all the work.
 */
package com.pelvibex.license.factory.jlicense;

import com.pelvibex.license.LicenseException;
import com.pelvibex.license.beans.Configurations;
import com.pelvibex.license.beans.Product;
import com.pelvibex.license.beans.ProductBundle;
import com.pelvibex.license.factory.LicenseFactory;
import com.websina.license.License;
import com.websina.license.SignatureUtil;
import com.websina.util.ByteHex;
import com.websina.util.DateParser;
import com.websina.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class JLicenseLicenseFactoryImpl implements LicenseFactory {
    private static final String KEY_FILE = "dsakey.cfg";
    private static final String FEATURE_FILE = "feature.txt";
    /**
     * Only the length of this pattern is used, as the starting capacity of the date buffers below.
     */
    private static final String DATE_FORMAT = "YYYY-MM-DD";
    private static final long EXPIRATION_TIME = 30L * 24 * 60 * 60 * 1000;

    /**
     * Holds the license being built; each call to the path-and-map createLicense replaces it with
     * a new one.
     */
    private License lic;
    private byte[] key;
    /**
     * Feature names in the order the feature file gives them; only these keys are copied from the
     * value map.
     */
    private String[] names;
    private Properties feature = new Properties();
    private Configurations configurations;


    /**
     * The feature file is read before the key file, and a failure in either stops construction
     * with a RuntimeException naming that file, without the original cause.
     */
    public JLicenseLicenseFactoryImpl() {
        List list = new ArrayList();
        try {
            FileUtil util = new FileUtil(FEATURE_FILE);
            util.read(list,feature);
        } catch (Exception e) {
            throw new RuntimeException("Can not load the feature list file: "+
                FEATURE_FILE+"\nPlease make sure it is in the CLASSPATH");
        }
        names =(String[])(String[])list.toArray(new String[0]);
        Properties prop = new Properties();
        try {
            configurations = Configurations.getInstance();
            String path = configurations.getCfgPath()+
                File.separator+KEY_FILE;
            FileInputStream in = new FileInputStream(path);
            prop.load(in);
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("Can not load the dsa key file: "+
                KEY_FILE+"\nPlease make sure it is in the user.dir");
        }
        // The key is stored as hex under private-key in dsakey.cfg in the config directory, and it
        // is decoded to raw bytes once here.
        key = ByteHex.convert(prop.getProperty("private-key"));
    }

    public void createLicense(com.pelvibex.license.beans.License L,Product P )
        throws LicenseException {
        // The product is attached before the bean writes its field values into the map; the output
        // path is the configured license directory joined with the bean's file name.
        L.setProduct(P);
        HashMap map = new HashMap();
        L.setLicenseFieldValues(map);
        String path = configurations.getLicenseOutputDir()+
            File.separator+L.getLicenseFileName();
        createLicense(path,map);
    }

    public void createLicense(com.pelvibex.license.beans.License L,ProductBundle B )
        throws LicenseException {
        L.setBundle(B);
        HashMap map = new HashMap();
        L.setLicenseFieldValues(map);
        String path = configurations.getLicenseOutputDir()+
            File.separator+L.getLicenseFileName();
        createLicense(path,map);
    }

    public void createLicense(String filePath, HashMap featureValues )
        throws LicenseException {
        // copy every known, non-empty feature into the license
        lic =License.newLicense(filePath);
        for (int i =0; i <names.length; i++) {
            if (featureValues.get(names[i]) !=null &&
                ((String)featureValues.get(names[i])).trim().length() >0) {
                lic.setFeature(names[i], (String)featureValues.get(names[i]));
            }
        }
        // Null, blank or "0" means no expiry and goes to the else branch; any other value must
        // parse as an integer, or a NumberFormatException escapes unwrapped.
        String expiryDays =(String)featureValues.get("Expiry days");
        if (expiryDays!=null && expiryDays.trim().length()!=0 &&
            !expiryDays.equals("0")) {
            //if there is no expiration time this feature is not set
            long totalNoOfDays =(Integer.parseInt(expiryDays))*24*3600*1000L;
            java.util.Date startDate =(Date)featureValues.get("Start date");
            // The end date is the start plus the day count in milliseconds; for "30" that is
            // 30*24*3600*1000 = 2,592,000,000 ms, thirty days later.
            java.util.Date endDate =new java.util.Date(startDate.getTime()+
                totalNoOfDays);
            // this way the issued date is set only valid date
            // is used
            DateParser d =new DateParser(startDate);
            // The text is year, month and day from DateParser joined by hyphens, and it is written
            // only if DateParser.toUtilDate can turn it back into a Date.
            StringBuffer date =new StringBuffer(DATE_FORMAT.length());
            date.append(d.getYear());
            date.append('-');
            date.append(d.getMonth());
            date.append('-');
            date.append(d.getDayOfMonth());
            if (validDate(date.toString()))
                lic.setFeature("Issued date", date.toString());
            d =new DateParser(endDate);
            date =new StringBuffer(DATE_FORMAT.length());
            date.append(d.getYear());
            date.append('-');
            date.append(d.getMonth());
            date.append('-');
            date.append(d.getDayOfMonth());
            // If the computed end date does not parse, the license gets no expiration at all.
            if (validDate(date.toString()))
                lic.setExpiration(date.toString());
        } else {
            lic.setExpiration("never");
        }

        try {
            // Signing comes after every setFeature and setExpiration call, so the signature covers
            // the complete format() text; the signature is stored before create() writes the file.
            String signature = SignatureUtil.sign(lic.format(), key);
            lic.setSignature(signature);
            lic.create();
            System.out.println("License is created successfully\nand is written to the file "+filePath);
        } catch (Exception e) {
            // The message is printed and the exception is wrapped, so callers see a
            // LicenseException for any signing or write failure.
            System.out.println(e.getMessage());
            throw new LicenseException(e);
        }
    }

    /**
     * True when DateParser.toUtilDate returns a non-null Date for the text.
     */
    private boolean validDate(String date) {
        if (DateParser.toUtilDate(date) ==null) return false;
        else return true;
    }
}
