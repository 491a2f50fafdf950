/*
 * Checks that licences are refused by BundleLicenseManager when no licences folder exists or the
 * file is unsigned, and by the licence client when the signature line is forged. Each test makes a
 * directory visible by installing a URLClassLoader over it as the thread's context loader, and
 * restoreLoader puts back the loader captured when the test instance was built.
 */
package com.pelvibex.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * No vendor public key ships, so forged and unsigned licences are refused.
 * Licence files are named by their bare name and found on the class path, as
 * the launcher puts the licences folder there.
 */
public class LicenseCheckTest
{
    /**
     * Licence body with no signature line; only the forged case appends one.
     */
    private static final String LICENSE = "Licensee=Test Customer\nType=Deployment\nProducts=(MQ;8;SCM,HA)\n"
        + "CPU=unlimited\nBind to=anywhere\nExpiration=never\n";

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so this is the loader in place before that test
     * swaps it.
     */
    private ClassLoader m_loader = Thread.currentThread().getContextClassLoader();

    @After
    public void restoreLoader()
    {
        Thread.currentThread().setContextClassLoader(m_loader);
    }

    @Test
    public void bundleRefusesMissingAndUnsignedLicenses() throws Exception
    {
        File home = m_folder.newFolder("home");
        BundleLicenseManager manager = BundleLicenseManager.getInstance(home.getPath());
        try
        {
            // Before the folder exists the message names only product and version.
            manager.isValidForProduct("MQ", 8);
            fail("no licenses folder");
        }
        catch (LicenseException e)
        {
            assertEquals("No license found for (MQ;8).", e.getMessage());
        }

        File licenses = new File(home, "licenses");
        licenses.mkdir();
        write(new File(licenses, "unsigned.lic"), LICENSE);
        // The same manager instance is reused, so the test relies on it looking for licences again
        // after the folder appears.
        onClassPath(licenses);
        try
        {
            manager.isValidForProduct("MQ", 8);
            fail("unsigned license");
        }
        catch (LicenseException e)
        {
            // Once a file is read, the message also lists the features from its Products line, and
            // the cause gives the reason for that file.
            assertEquals("No valid license found for (MQ;8;SCM,HA).", e.getMessage());
            assertEquals("The license unsigned.lic has expired. Please contact Pelvibex for a license.", e.getCause().getMessage());
        }
        // A refused licence leaves no validated product and no feature enabled.
        assertEquals(0, manager.getValidatedProductList().size());
        assertTrue(!manager.isProductFeatureEnabled("MQ", 8, "SCM"));
    }

    @Test
    public void clientReportsForgedLicense() throws Exception
    {
        // Adds a signature line that the client must still report as not valid.
        write(new File(m_folder.getRoot(), "license.lic"), LICENSE + "Signature=00ff\n");
        onClassPath(m_folder.getRoot());
        assertEquals("The license license.lic is not valid. Please contact Pelvibex for a license.",
            new PelvibexLicenseClient().test());
    }

    private void onClassPath(File dir) throws IOException
    {
        // The parent is the captured loader, so ordinary classes still resolve and only the
        // directory is added.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{dir.toURI().toURL()}, m_loader));
    }

    private static void write(File file, String text) throws IOException
    {
        // FileWriter uses the platform default charset; the text is plain ASCII.
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
