package com.pelvibex.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A non-instantiable class that contains utility methods related to the
 * license session.
 **/
public final class LicenseUtils
{
	private LicenseUtils()
	{
		
	}

	/**
	 * Both are shared by all callers with no locking, and each call overwrites the pattern or
	 * fields left by the previous one.
	 */
	private static Calendar calendar = Calendar.getInstance();

	private static SimpleDateFormat dateFormatter = new SimpleDateFormat();

	/**
	 * This method converts a String representation into a <code>Locale</code>.
	 * The String representation of a <code>Locale</code> is different from
	 * its Java representation.
	 *
	 * @param localeAsString the <code>String</code> representation of the locale.
	 *
	 * @return <code>Locale</code> equivalent of the parameter.
	 **/
	public static Locale getLocale(String localeAsString)
	{
		StringTokenizer parser = new StringTokenizer(localeAsString, "_");

		// An empty string has no token, so nextToken throws NoSuchElementException. Tokens after
		// the second are ignored: "en_US_x" gives language "en" and country "US".
		String language = parser.nextToken();

		String country = null;

		if(parser.hasMoreTokens())
		{
			country = parser.nextToken();

			return new Locale(language,
                                          country);
		}
		else
		{
			return new Locale(language);
		}
	}

	/**
	 * This method returns the display name of the locale that is passed as parameter.
	 *
	 * @param locale the <code>String</code> representing the locale.
	 *
	 * @return <code>String</code> representing the display name.
	 *
	 * @throws IllegalArgumentException if one or more parameters are <code>null</code> or empty.
	 **/
	public static String getLocaleDisplayName(String locale)
	{
		// A blank value is rejected here because getLocale cannot take a string with no tokens.
		if(locale == null || locale.trim().length() <= 0)
		{
			throw new IllegalArgumentException();
		}

		return getLocale(locale).getDisplayName();
	}

	/**
	 * This method returns the display names of all the currently available
	 * locales.
	 *
	 * @return <code>ArrayList</code> of display names (all available) of locales.
	 **/
	public static ArrayList getListOfAllLocaleDisplayNames()
	{
		ArrayList displayNames = new ArrayList();

		Locale[] availableLocales = Locale.getAvailableLocales();

		for(int noOfLocales = 0; noOfLocales < availableLocales.length; noOfLocales++)
		{
			displayNames.add(availableLocales[noOfLocales].getDisplayName());
		}

		return displayNames;
	}

	/**
	 * This method parses a date-time string, and returns the
	 * corresponding Date object.
	 *
	 * @param timeAsString <code>String</code> representing the date and time.
	 *
	 * @param format the date-time format (used to parse date-time).
	 *
	 * @return <code>Date</code> object representing the formatted date.
	 **/
	public static Date parseDate(String timeAsString,
                                     String format)
	{
		dateFormatter.applyPattern(format);

		// Returns null instead of throwing when the text does not match the pattern.
		return dateFormatter.parse(timeAsString,
                                           new ParsePosition(0));
	}

	/**
	 * This method builds a Date object from the parameters passed.
	 *
	 * @param day day of the month.
	 *
	 * @param month month of the date. Starting from month one.
	 *
	 * @param year year of the date.
	 *
	 * @return <code>Date</code> object representing the date.
	 *
	 * @throws IllegalArgumentException if any of the parameters is <code>null</code>
	 * or malformed.
	 **/
	public static Date parseDate(String day,
                                     String month,
                                     String year)
	{
		if(day == null || month == null || year == null)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			try
			{
				// Calendar months start at zero, so month "1" becomes January. Hour, minute,
				// second and millisecond keep whatever the shared calendar last held. Out-of-range
				// values roll over: month "13" of 2020 gives January 2021.
				calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

				return calendar.getTime();
			}
			catch(Exception ex)
			{
				// error occured in the conversion of the string tokens into integers
				// if an IllegalArgumentException is not thrown by design then it
				// will be here
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * This method builds a Date object from the parameters passed.
	 *
	 * @param day day of the month.
	 *
	 * @param month month of the date. Starting from month one.
	 *
	 * @param year year of the date.
	 *
	 * @param hour hour in the date.
	 *
	 * @param minute minutes in the date.
	 *
	 * @return <code>Date</code> object representing the date.
	 *
	 * @throws IllegalArgumentException if any of the parameters is <code>null</code>
	 * or malformed.
	 **/
	public static Date parseDate(String day,
                                     String month,
                                     String year,
                                     String hour,
                                     String minute)
	{
		if(day == null || month == null || year == null || hour == null || minute == null)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			try
			{
				// Seconds and milliseconds keep whatever the shared calendar last held.
				calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));

				return calendar.getTime();
			}
			catch(Exception ex)
			{
				// error occured in the conversion of the string tokens into integers
				// if an IllegalArgumentException is not thrown by design then it
				// will be here
				throw new IllegalArgumentException();
			}
		}
	}


	/**
	 * This method formats the list as a comma separated values.
	 *
	 * @param strings <code>ArrayList</code> of strings whose displays are to
	 * be formatted.
	 *
	 * @return <code>String</code> showing the comma separated values of
	 * the values in the <code>ArrayList</code>.
	 **/
	public static String formatListAsCSV(ArrayList strings)
	{
		StringBuffer buffer = new StringBuffer();

		String COMMA = ",";

		// comma separated values
		for(int sCount = 0; sCount < strings.size(); sCount++)
		{
			buffer.append(strings.get(sCount));

			buffer.append(COMMA);
		}

		// This drops the trailing comma: ["a","b"] builds "a,b," and returns "a,b". An empty list
		// returns "", and a list of one empty string returns ",".
		if(buffer.length() > COMMA.length())
		{
			return buffer.substring(0, buffer.length() - COMMA.length());
		}
		else
		{
			return buffer.toString();
		}
	}

	/**
	 * This method parses a String in which items are comma separated.
	 *
	 * @return <code>ArrayList</code> object.
	 **/
	public static ArrayList parseListAsCSV(String strings)
	{
		ArrayList list = new ArrayList();

		// Empty items are skipped and nothing is trimmed: "a,,b " gives ["a", "b "].
		StringTokenizer tokenizer = new StringTokenizer(strings, ",");

		while(tokenizer.hasMoreElements())
		{
			list.add(tokenizer.nextElement());
		}

		return list;
	}

	/**
	 * This method formats the <code>Date</code> as a <code>String</code>
	 * in the given format.
	 *
	 * @param datetime <code>Date</code> object to be formatted.
	 *
	 * @param format <code>String</code> representation of the format in which
	 * the given object will be displayed.
	 *
	 * @return given <code>Date</code> in the given format.
	 **/
	public static String formatDate(Date datetime,
                                        String format)
	{
		dateFormatter.applyPattern(format);

		return dateFormatter.format(datetime);
	}

	/**
	 * This method reads from the file specified as parameter.
	 *
	 * @param directoryOfFile directory in which file is located.
	 *
	 * @param fileName <code>String</code> name of the file to be read from.
	 *
	 * @return <code>String</code> holding the content of the file.
	 *
	 * @throws IOException if the file name is <code>null</code> or the file could not be read.
	 **/
	public static String readFile(String directoryOfFile,
                                      String fileName) throws IOException
	{
		if(fileName == null)
		{
			throw new IOException("There is nothing to read from");
		}
		else
		{
			InputStream in = new FileInputStream(new File(directoryOfFile + File.separator + fileName));

			// The buffer is sized from available() and filled by a single read. Bytes are decoded
			// with the platform default charset.
			byte[] content = new byte[in.available()];

			in.read(content);

			String contentAsString = new String(content);

			in.close();

			return contentAsString;
		}
	}

	/**
	 * This method reads the class path resource specified as parameter.
	 *
	 * @param fileName name of the resource to be read from.
	 *
	 * @return <code>String</code> holding the content of the resource.
	 *
	 * @throws IOException if the file name is <code>null</code> or the resource could not be read.
	 **/
	public static String readFile(String fileName) throws IOException
	{
		if(fileName == null)
		{
			throw new IOException("There is nothing to read from");
		}
		else
		{
			// The context class loader resolves the name from the classpath root;
			// getResourceAsStream returns null when nothing is found.
			InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);

			byte[] content = new byte[in.available()];

			in.read(content);

			String contentAsString = new String(content);

			in.close();

			return contentAsString;
		}
	}

	static int getNetworkByteOrder(byte[] bytes)
	{
		// bytes[0] is the most significant byte. Casting a byte to int sign-extends it, so each
		// mask keeps only that byte's 8 bits: {192, 168, 1, 2} gives 0xC0A80102.
		return (0x000000ff & ((int)bytes[3])|
                      		0x0000ff00 & ((((int)bytes[2])<<8))|
                      		0x00ff0000 & (((int)bytes[1]<<16))|
                      		0xff000000 & (((int)bytes[0]<<24)));
	}

	static String getHostAddress(int addr)
	{
		int[] output = new int[4];

        	output[0] = (addr >>> 24) & 0xff;

        	output[1] = (addr >>> 16) & 0xff;

        	output[2] = (addr >>>  8) & 0xff;

        	output[3] = (addr >>>  0) & 0xff;

		return output[0] + "." + output[1] + "." + output[2] + "." + output[3];
	}

	static String[] getHostAddresses(InetAddress[] addresses)
	{
		String[] hostAddresses = new String[addresses.length];

		for(int addressCount = 0; addressCount < addresses.length; addressCount++)
		{
			hostAddresses[addressCount] = addresses[addressCount].getHostAddress();
		}

		return hostAddresses;
	}

	static int getNoOfProcessors()
	{
		int noOfProcessors = 0;

		try
		{
			Runtime runtime = Runtime.getRuntime();

			// The method is called by reflection; any failure, including a missing method, returns
			// 0.
			noOfProcessors = ((Integer)runtime.getClass().getMethod("availableProcessors", null).invoke(runtime, null)).intValue();
		}
		catch(Throwable throwable)
		{
		}

		return noOfProcessors;
	}

	static String getLocalHostAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException uhex)
		{
			// Returns null when the local host cannot be resolved.
			return null;
		}
	}

	static String getLocalHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch(UnknownHostException uhex)
		{
			return null;
		}
	}

	static byte[] getIPAddressRawBytes(String ipAddress)
	{
		byte[] rawBytes = new byte[4];

		StringTokenizer tokenizer = new StringTokenizer(ipAddress, ".");

		int count = 0;

		while(tokenizer.hasMoreElements())
		{
			// byteValue wraps values above 127, so "192" is stored as -64 with the same bits.
			// Fewer than four parts leave the remaining bytes zero; a fifth part throws
			// ArrayIndexOutOfBoundsException; a non-numeric part throws NumberFormatException.
			rawBytes[count] = Integer.valueOf((String)tokenizer.nextElement()).byteValue();

			count++;
		}

		return rawBytes;
	}

	static boolean validateIPAddress(String ipAddress)
	{
		StringTokenizer tokenizer = new StringTokenizer(ipAddress, ".");

		// Only a minimum of four parts is checked, so more parts pass if each is in range. A
		// non-numeric part throws NumberFormatException instead of returning false.
		if(tokenizer.countTokens() < 4)
		{
			return false;
		}

		while(tokenizer.hasMoreElements())
		{
			int value = Integer.valueOf((String)tokenizer.nextElement()).intValue();

			if(value < 0 || value > 255)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * This method constructs a string out of an array of individual strings.
	 *
	 * @param tokens array of representing the <code>String</code> tokens.
	 *
	 * @param separator <code>String</code> that separates individual tokens.
	 *
	 * @return <code>String</code> concatenation of all tokens.
	 **/
	public static String concatStrings(String[] tokens,
                                           String separator)
	{
		StringBuffer stringBuffer = new StringBuffer();

		for(int count = 0; count < tokens.length; count++)
		{
			stringBuffer.append(tokens[count]);

			stringBuffer.append(separator);
		}

		// This removes the trailing separator: {"a","b"} with "." gives "a.b". An empty array
		// gives "".
		if(stringBuffer.length() - separator.length() >= 0)
		{
			return stringBuffer.substring(0, stringBuffer.length() - separator.length());
		}

		return stringBuffer.toString();
	}


	/**
	 * This method breaks the given <code>String</code> into tokens.
	 *
	 * @param toParse <code>String</code> to be parsed.
	 *
	 * @param delims <code>String</code> specifying the delimiters.
	 *
	 * @return <code>String[]</code> of <code>String</code> tokens.
	 **/
	public static String[] tokenize(String toParse,
                                        String delims)
	{
		ArrayList tokens = new ArrayList();

		// Consecutive delimiters produce no empty tokens.
		StringTokenizer tokenizer = new StringTokenizer(toParse, delims);

		while(tokenizer.hasMoreElements())
		{
			tokens.add(tokenizer.nextElement());
		}

		String[] arrayOfTokens = (String[])tokens.toArray(new String[tokens.size()]);

		return arrayOfTokens;
	}

	/**
	 * This method converts a arrays of strings to arrays of integers.
	 *
	 * @param strings array of <code>String</code>s to be converted to integers.
	 *
	 * @return <code>int[]</code> containing all the integers.
	 *
	 * @throws NumberFormatException if any of the <code>String</code>s is not
	 * a valid integer.
	 **/
	public static int[] toIntArray(String[] strings)
	{
		int[] arr = new int[strings.length];

		for(int count = 0; count < strings.length; count++)
		{
			arr[count] = Integer.parseInt(strings[count]);
		}

		return arr;
	}

	/**
	 * This method computes a mask by OR-ing the integer values of the
	 * given strings.
	 *
	 * @param productFeatures array of <code>String</code> objects representing
	 * the product features.
	 *
	 * @return <code>long</code> mask of the features, or zero if none are given.
	 **/
	public static long computeMask(String[] productFeatures)
	{
		if(productFeatures != null && productFeatures.length > 0)
		{
			long value = 0;

			for(int count = 0; count < productFeatures.length; count++)
			{
				// Each value is an int flag widened to long: {"1", "4"} gives 5. A non-numeric
				// entry throws NumberFormatException.
				value = value | Integer.parseInt(productFeatures[count]);
			}

			return value;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * This method inserts <code>prefix</code> into the message right after
	 * its leading "%%" tag.
	 *
	 * @param emailMessage message whose tag is to be prefixed.
	 * @param prefix prefix to insert; ignored if <code>null</code> or blank.
	 *
	 * @return <code>String</code> holding the resulting message.
	 **/
	public static String addPrefixToEmailTag(String emailMessage,
                                             String prefix)
	{
		if((prefix == null) || (prefix.trim().length() == 0))
		{
			return emailMessage;
		}
		else
		{
			StringBuffer finalMessage = new StringBuffer(emailMessage);

			// The insert is always at index 2, and the message is not checked for a leading "%%":
			// "%%body" with "x" gives "%%xbody". A message shorter than two characters throws
			// StringIndexOutOfBoundsException.
			finalMessage.insert("%%".length(),
                                            prefix);

			return finalMessage.toString();
		}
	}
}
