package com.pelvibex.license;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * A LicenseDataJar is used to store and retrieve the license data
 * used by the license mechanism. This class reads and writes this
 * data to a <code>JAR</code> file.
 **/
class LicenseDataJar extends LicenseData
{
	private static final String DEFAULT_LICENSE_DATA_JAR_FILE_PATH = ".";

	private static final String DEFAULT_LICENSE_DATA_JAR_FILE_NAME = "pelvibex-runtime.jar";

	private String jarFilePath;

	private String jarFileName;

	/**
	 * Default constructor that uses the default JAR file path and name.
	 **/
	protected LicenseDataJar()
	{
		jarFilePath = DEFAULT_LICENSE_DATA_JAR_FILE_PATH;

		jarFileName = DEFAULT_LICENSE_DATA_JAR_FILE_NAME;
	}

	/**
	 * Parametrized constructor. This method retains the types of
	 * arguments to be consistent with its super class.
	 **/
	protected LicenseDataJar(String filePath,
                                 String parameterFileName)
	{
		// The inherited path and name are fixed here, so filename names the entry inside the JAR,
		// while the arguments locate the JAR itself.
		super(DEFAULT_LICENSE_DATA_JAR_FILE_PATH,
                      "license.dat");

                jarFilePath = filePath;

		jarFileName = parameterFileName;
	}

	/**
	 * Method to read the license data file.
	 **/
	protected void read() throws IOException
	{
		JarFile jarFile = new JarFile(jarFilePath + File.separator + jarFileName);

		for(Enumeration entries = jarFile.entries(); entries.hasMoreElements();)
		{
			JarEntry jarEntry = (JarEntry)entries.nextElement();

			// Matching is by suffix, so an entry in any directory matches. If several match, the
			// last one wins; if none match, the fields stay unchanged.
			if(jarEntry.getName().endsWith(filename))
			{
				// only the entry is read

				InputStream in = jarFile.getInputStream(jarEntry);

				DataInputStream dataIn = new DataInputStream(in);

				magicNumber = dataIn.readLong();

				try
				{
					// If only the magic number is present, usage values stay as they were. A
					// first-use value without a last-use value is still taken.
					firstUsed = dataIn.readLong();

					lastUsed = dataIn.readLong();
				}
				catch(EOFException eofEx)
				{
					// the entry may hold only the magic number
				}

				dataIn.close();
			}
		}
	}

	/**
	 * Method to write the license data file.
	 **/
	protected void write() throws IOException
	{
		// Opening this stream replaces the whole JAR at this path with an archive holding only the
		// license entry.
		FileOutputStream out = new FileOutputStream(jarFilePath + File.separator + jarFileName);

		JarOutputStream jarOut = new JarOutputStream(out);

		// The bare entry name is what read() finds through its suffix match.
		jarOut.putNextEntry(new JarEntry(filename));

		DataOutputStream dataOut = new DataOutputStream(jarOut);

		dataOut.writeLong(magicNumber);

		dataOut.writeLong(firstUsed);

		dataOut.writeLong(lastUsed);

		dataOut.flush();

		// Closing the data stream also closes the JAR stream, which completes the entry and the
		// archive.
		dataOut.close();
	}
}
