/*
 * Exercises the licence key manager and its licence data against a temporary folder that holds
 * both the key file and License.dat. A garbage key loads but fails validation, and a missing key
 * file fails at load. A License.dat record with a foreign header or a future last use makes the
 * expiry check report an expired demo. The expected messages name the file and the folder, so they
 * depend on the paths set by properties.
 */
package com.pelvibex.lm.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelvibex.lm.api.ILicenseManager;
import com.pelvibex.lm.api.LicenseException;
import com.pelvibex.lm.api.LicenseKey;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseKeyManagerTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void garbageKeyIsRefused() throws Exception
    {
        FileWriter writer = new FileWriter(m_folder.newFile("FMP_KEY.txt"));
        // Text shaped like a key but not a valid one: loadLicenseKey accepts it, so only
        // validateLicenseKey must refuse it.
        writer.write("XK3Q-7HZP-00LM-QQ9R-ABCD-EFGH-1234\n");
        writer.close();
        ILicenseManager manager = manager();
        manager.loadLicenseKey();
        try
        {
            manager.validateLicenseKey();
            fail("garbage key");
        }
        catch (LicenseException e)
        {
            assertEquals("The license key in FMP_KEY.txt in " + m_folder.getRoot()
                + " is not valid. Please contact Pelvibex for a license key.", e.getMessage());
        }
    }

    @Test
    public void missingKeyFileIsReported() throws Exception
    {
        try
        {
            manager().loadLicenseKey();
            fail("no key file");
        }
        catch (LicenseException e)
        {
            // No FMP_KEY.txt was written, so the load itself throws.
            assertEquals("The file FMP_KEY.txt was not found in " + m_folder.getRoot() + ".", e.getMessage());
        }
    }

    @Test
    public void demoRecordWithForeignHeaderOrFutureUseIsRefused() throws Exception
    {
        long now = System.currentTimeMillis();
        // A foreign header value, with first and last use both at the current time.
        assertDemoRefused(12345L, now, now);
        // With header 981057604040, a last use one day (24 × 60 × 60 × 1000 = 86,400,000 ms) after
        // now is refused too.
        assertDemoRefused(981057604040L, now, now + 24L * 60 * 60 * 1000);
    }

    /**
     * Writes License.dat as three big-endian longs (header, first use, last use). It then expects
     * validateExpiry on a 30-day key to throw the expired-demo message.
     */
    private void assertDemoRefused(long magic, long firstUsed, long lastUsed) throws Exception
    {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(m_folder.getRoot(), "License.dat")));
        out.writeLong(magic);
        out.writeLong(firstUsed);
        out.writeLong(lastUsed);
        out.close();
        LicenseData data = new LicenseData(Logger.getLogger(getClass()));
        data.initialize(properties());
        LicenseKey key = new LicenseKey();
        key.setNoOfDays(30);
        try
        {
            data.validateExpiry(key);
            fail("demo record " + magic + ", last used " + lastUsed);
        }
        catch (LicenseException e)
        {
            assertEquals("The demo period of the license key has expired.", e.getMessage());
        }
    }

    /**
     * Each call builds a new, initialised manager, so tests share no state.
     */
    private ILicenseManager manager() throws LicenseException
    {
        ILicenseManager manager = new LicenseManagerImpl(7);
        manager.initialize(properties());
        return manager;
    }

    private Properties properties()
    {
        Properties properties = new Properties();
        // Both the key file and License.dat are looked up in the per-test temporary folder.
        properties.setProperty("LICENSE_KEY_FILE_PATH", m_folder.getRoot().getPath());
        properties.setProperty("LICENSE_DAT_FILE_PATH", m_folder.getRoot().getPath());
        return properties;
    }
}
