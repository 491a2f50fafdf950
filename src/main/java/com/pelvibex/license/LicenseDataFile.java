package com.pelvibex.license;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
* A LicenseDataFile is used to store and retrieve the license data used 
* by the license mechanism. This class reads and writes this data to a 
* <code>file</code>.
**/
class LicenseDataFile extends LicenseData
{
	/**
	 * Default constructor.
	 **/
	protected LicenseDataFile()
	{
	
	}

	/**
	 * Parametrized constructor.
	 * See <code>com.pelvibex.license.LicenseData.LicenseData(String, String)</code>.
	 **/
	protected LicenseDataFile(String filePath,
                                  String parameterFileName)
	{
		super(filePath,
                      parameterFileName);
	}

	/**
	 * Method to read the license data file.
	 **/
	protected void read() throws IOException
	{
		// The path and name from the constructor are joined with the platform separator; a missing
		// file throws FileNotFoundException.
		FileInputStream in = new FileInputStream(path + File.separator + filename);

		DataInputStream dataIn = new DataInputStream(in);

		magicNumber = dataIn.readLong();

		// A file holding only the magic number leaves firstUsed and lastUsed at their current
		// values.
		if(dataIn.available() > 0)
		{
			firstUsed = dataIn.readLong();
			lastUsed = dataIn.readLong();
		}

		dataIn.close();
	}

	/**
	 * Method to write the license data file.
	 **/
	protected void write() throws IOException
	{
		FileOutputStream out = new FileOutputStream(path + File.separator + filename);

		DataOutputStream dataOut = new DataOutputStream (out);

		// The order (magic number, first use, last use) must match read(); every write produces a
		// 24-byte file.
		dataOut.writeLong(magicNumber);
		
		dataOut.writeLong(firstUsed);
		
		dataOut.writeLong(lastUsed);

		dataOut.flush();

		dataOut.close();
	}
}
