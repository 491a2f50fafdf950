package com.pelvibex.license;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
* A LicenseDataRAF is used to store and retrieve the license data
* used by the license mechanism. This class reads and writes this
* data to a <code>RandomAccessFile</code>.
**/
class LicenseDataRAF extends LicenseData
{
	/**
	 * Default constructor.
	 **/
	protected LicenseDataRAF()
	{	
	}

	/**
	 * Parametrized constructor.
	 * See <code>com.pelvibex.license.LicenseData.LicenseData(String, String)</code>.
	 **/
	protected LicenseDataRAF(String filePath,
                                 String parameterFileName)
	{
		super(filePath,
                      parameterFileName);
	}

	/**
	 * Method to read the license data file.
	 * If only a magic number is in the licence, then its a valid key to start with
	 * And usage is still to be written onto this file
	 **/
	protected void read() throws IOException
	{
		// The file is opened read-only, so a missing file throws FileNotFoundException instead of
		// being created.
		RandomAccessFile licenseFile = new RandomAccessFile (path + File.separator + filename, "r");

		magicNumber = licenseFile.readLong();

		// Usage values follow the 8-byte magic number. A file longer than 8 but shorter than 24
		// bytes makes one of these reads throw EOFException.
		if(licenseFile.length() > 8)
		{
			firstUsed = licenseFile.readLong();

			lastUsed = licenseFile.readLong();
		}

		licenseFile.close();
	}

	/**
	 * Method to write the first and last usage of the key into the file.
	 * This method will jump to the offset 8 (right after the magic number)
	 * and write both the first and last usage times.
	 **/
	protected void write() throws IOException
	{
		RandomAccessFile licenseFile = new RandomAccessFile(path + File.separator + filename, "rw");

		// Bytes 0 to 7 keep the magic number, which this class never writes; only bytes 8 to 23
		// change.
		licenseFile.seek(8);

		licenseFile.writeLong(firstUsed);

        licenseFile.writeLong(lastUsed);

		licenseFile.close();
	}
}
