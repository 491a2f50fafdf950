/*
 * Loads a license key from a text file, decodes it with a decoder class chosen by name, checks it
 * against this machine and the current date, and keeps re-checking it on a daemon timer. Callers
 * run initialize with properties, then loadLicenseKey or loadLicenseKeys, then validateLicenseKey
 * or validateLicenseKeys; each step reads the fields the previous one set (paths and decoder, then
 * licenseKey or licenseKeys). Validation checks checksum, product ID, processor count, IP or
 * host-name binding and the day limit, throws LicenseException on the first failure, and sets the
 * valid flag only when all of them pass. On success it schedules inner timer tasks that re-check
 * the processor count and the expiry date; when a limit is passed they raise email, console and
 * exit events through listeners each task registers in its constructor. reset, shutdown and
 * stopPeriodicLicenseVerification cancel the timer.
 */
package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.AbstractLicensePeriodicVerificationTask;
import com.pelvibex.lm.api.ILicenseDecoder;
import com.pelvibex.lm.api.ILicenseManager;
import com.pelvibex.lm.api.LicenseException;
import com.pelvibex.lm.api.LicenseKey;
import com.pelvibex.lm.api.LicenseTypes;
import com.pelvibex.util.I18NUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;

import org.apache.log4j.Logger;

public class LicenseManagerImpl implements ILicenseManager {

	/**
	 * Key file directory used until initialize or reset supplies another; "." resolves against the
	 * process working directory.
	 */
	private static final String	DEFAULT_KEY_PATH							=	".";
	private static final String	DEFAULT_KEY_FILE_NAME						=	"FMP_KEY.txt";
	/**
	 * Loaded by reflection in setToDefaults and reset, so it needs a no-argument constructor and
	 * must implement ILicenseDecoder.
	 */
	private static final String	DEFAULT_DECODER_CLASS_NAME					=	"com.pelvibex.lm.impl.DefaultLicenseDecoder";
	/**
	 * Default re-check period in milliseconds: 21,600,000 ms is 6 hours. The VERIFICATION_INTERVAL
	 * property overrides it, given in seconds.
	 */
	private static final long	DEFAULT_VERIFICATION_INTERVAL				=	21600000;
	private static final boolean	DEFAULT_SHOW_LICENSE_INFO				=	true;

	/**
	 * Static, so every instance and the inner timer tasks share one logger; setLogger swaps it for
	 * all of them at once.
	 */
	private static Logger		log											=	Logger.getLogger(LicenseManagerImpl.class.getPackage().getName());

	/**
	 * A key passes the product check only if its product ID equals this value or is zero or
	 * negative.
	 */
	private int			 						productId;
	/**
	 * Properties from the last initialize, also handed to the SendEmailEventListener each timer
	 * task builds; null before initialize and after reset.
	 */
	private Properties							properties;
	private String								keyFilePath;
	private String								keyFileName;
	private ILicenseDecoder						decoder;
	private long								verificationInterval;
	/**
	 * Daemon timer for the periodic tasks; it does not keep the JVM alive by itself, and once
	 * cancelled it accepts no new tasks.
	 */
	private Timer								timer;
	private boolean								showLicenseInfo;
	/**
	 * Decoded keys from loadLicenseKeys in file order; lines the decoder returned null for are
	 * left out.
	 */
	private ArrayList							licenseKeys;
	/**
	 * Key under check: set by loadLicenseKey, or by validateLicenseKeys as it walks licenseKeys;
	 * the timer tasks read it when they run.
	 */
	private LicenseKey							licenseKey;
	private LicenseData							licenseData;
	/**
	 * True only after validateLicenseKey reaches its end without throwing; cleared at the start of
	 * each validation and by reset.
	 */
	private boolean								valid;

	/**
	 * Defaults are set before the timer and LicenseData exist, so a bad default decoder class
	 * makes the constructor throw LicenseException. LicenseData gets the logger current at
	 * construction.
	 */
	public LicenseManagerImpl(int productId) throws LicenseException {

		this.productId = productId;
		setToDefaults();
		timer = new Timer(true);
		licenseData	=	new LicenseData(log);		

	}

	/**
	 * Manual test run: configures, loads, validates and prints one key for product 7, then sleeps
	 * so the daemon timer can fire.
	 */
	public static void main(String args[]) {

		try {

			// dummy test

			ILicenseManager	mgr					=	new LicenseManagerImpl(7);

			Properties props = new Properties();
			props.put("LICENSE_KEY_FILE_PATH",						"d:\\database2");
			props.put("LICENSE_KEY_FILE_NAME",						"FMP_KEY.txt");
			props.put("LICENSE_DAT_FILE_PATH",						"d:\\database2");
			props.put("LICENSE_DAT_FILE_NAME",						"License.dat");
			props.put("VERIFICATION_INTERVAL",						"30");
			props.put("LICENSE_DECODER_CLASS_NAME",					"com.pelvibex.lm.impl.DefaultLicenseDecoder");
			props.put("SHOW_LICENSE_INFO",							"true");
			props.put("SERVER_ADDRESS",								"SERVER_ADDRESS");
			props.put("EMAIL_HOST",									"203.0.113.10");
			props.put("EMAIL_FROM",									"user@mail.example");
			props.put("EMAIL_TO",									"user@mail.example");
			
			try {
				
				mgr.initialize(props);
				mgr.loadLicenseKey();
				mgr.validateLicenseKey();
				mgr.printLicenseInfo();
				System.out.println(mgr);
				
			} catch (LicenseException e) {
					
					e.printStackTrace();
			}

			// Timer threads are daemons, so main sleeps 86,400,000 ms (one day) to keep the JVM up
			// while the scheduled checks run.
			Thread.sleep(86400000);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public boolean isLicenseKeyValid() {

		return valid;
	}

	/**
	 * Called from the constructor; unlike reset it leaves properties, keys and the timer
	 * untouched.
	 */
	public void setToDefaults() throws LicenseException {

		keyFilePath					=	DEFAULT_KEY_PATH;
		keyFileName					=	DEFAULT_KEY_FILE_NAME;
		decoder						=	createDecoder(DEFAULT_DECODER_CLASS_NAME);
		verificationInterval		=	DEFAULT_VERIFICATION_INTERVAL;
		showLicenseInfo				=	DEFAULT_SHOW_LICENSE_INFO;
		valid						=	false;
	}

	public void setLogger(Logger logger) {

		log					=	logger;
	}

	/**
	 * Gives a fresh daemon Timer, which is needed after stop, reset or shutdown because
	 * Timer.schedule throws IllegalStateException on a cancelled timer. Tasks on the old timer are
	 * not carried over.
	 */
	public void startPeriodicLicenseVerification() {

		timer						=	new Timer(true);
	}

	/**
	 * Cancels every task scheduled so far; a later validateLicenseKey that reaches a schedule call
	 * throws IllegalStateException unless startPeriodicLicenseVerification runs first.
	 */
	public void stopPeriodicLicenseVerification() {

		timer.cancel();
	}

	/**
	 * Only keys present in props override current values; absent ones keep the defaults or what an
	 * earlier initialize set. LicenseData receives the same properties last.
	 */
	public void initialize(Properties props) throws LicenseException {

		if(props == null) {

			throw new IllegalArgumentException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.propertiesNotSpecified"));
		}

		this.properties=props;
		
		if(properties.getProperty("LICENSE_KEY_FILE_PATH") != null) {

			keyFilePath				=	properties.getProperty("LICENSE_KEY_FILE_PATH");
		}

		if(properties.getProperty("LICENSE_KEY_FILE_NAME") != null) {

			keyFileName				=	properties.getProperty("LICENSE_KEY_FILE_NAME");
		}

		if(properties.getProperty("LICENSE_DECODER_CLASS_NAME") != null) {

			// A bad class name throws LicenseException here, after the path and file name fields
			// have already been updated.
			decoder					=	createDecoder(properties.getProperty("LICENSE_DECODER_CLASS_NAME"));
		}

		if(properties.getProperty("VERIFICATION_INTERVAL") != null) {

			try {

				long										interval;

				interval			=	Long.parseLong(properties.getProperty("VERIFICATION_INTERVAL"));
				// The property is in seconds: "30" becomes 30,000 ms. A zero or negative result,
				// or text that is not a long, logs a warning and keeps the previous interval.
				interval			=	interval * 1000;					/*	change to milliseconds	*/

				if(interval <= 0) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.invalidInterval"));

				} else {

					verificationInterval	=	interval;
				}

			} catch(NumberFormatException e) {

				log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.invalidInterval"), e);
			}
		}

		if(properties.getProperty("SHOW_LICENSE_INFO") != null) {

			// Boolean.valueOf yields true only for "true" in any letter case; any other text turns
			// the info messages off.
			showLicenseInfo			=	(Boolean.valueOf(properties.getProperty("SHOW_LICENSE_INFO"))).booleanValue();
		}
             licenseData.initialize(props);
	}

	/**
	 * Only the first line of the key file is decoded; a missing file or read error throws from
	 * readKeyLine, and an empty file gives null here.
	 */
	public void loadLicenseKey() throws LicenseException {

		String											licenseKeyLine;

		licenseKeyLine				=	readKeyLine();

		if(licenseKeyLine == null) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.keyNotFound", keyFileName, keyFilePath));
		}

		// Replaces any earlier key; nothing about it is checked until validateLicenseKey.
		licenseKey					=	decoder.decodeLicenseKey(licenseKeyLine);
	}

	/**
	 * Decodes every non-blank line so validateLicenseKeys can try them in order. If every line
	 * decodes to null the list ends up empty and validateLicenseKeys throws.
	 */
	public void loadLicenseKeys() throws LicenseException {

		String[]									licenseKeyLines;

		licenseKeyLines				=	readKeyLines();

		if(licenseKeyLines == null || licenseKeyLines.length == 0) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.keyNotFound", keyFileName, keyFilePath));
		}

		licenseKeys					=	new ArrayList(licenseKeyLines.length);

		for(int i=0; i<licenseKeyLines.length; i++) {

			LicenseKey										lk;

			lk							=	decoder.decodeLicenseKey(licenseKeyLines[i]);

			if(lk != null) {

				licenseKeys.add(lk);
			}
		}
	}

	/**
	 * Checks run in a fixed order and the first failure throws LicenseException; valid becomes
	 * true only after all pass. Each call that gets far enough schedules new timer tasks, and
	 * tasks already scheduled stay on the timer even if a later check throws.
	 */
	public LicenseKey validateLicenseKey() throws LicenseException {

		valid						=	false;
		
		
		if(licenseKey == null || licenseKey.isChecksumPassed() == false) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.invalidLicenseKey", keyFileName, keyFilePath) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"));
		}

		if(showLicenseInfo == true) {

			// TypeNames is indexed directly by the key's type, so the type must be a valid index
			// into that array.
			log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.type", LicenseTypes.TypeNames[licenseKey.getType()]));
		}
		
       
		// A product ID of zero or less matches any product: key ID 0 with productId 7 passes, key
		// ID 5 goes to the else branch and throws.
		if(licenseKey.getProductID() <= 0 || licenseKey.getProductID() == productId) {
			// Demo keys skip the processor check and its periodic task.
			if(licenseKey.isDemoKey() == false) {
				checkProcessorCount();
				// First run is now, then every verificationInterval ms; this throws
				// IllegalStateException if the timer was cancelled.
				timer.schedule(new ProcessorAffinityPeriodicVerificationTask(),new Date(System.currentTimeMillis()),verificationInterval);
			}

			// -1 here means no node lock. When the key is bound to a host name, the same field
			// holds the hash of the upper-cased host name instead of an address.
			int ipAddress		=	licenseKey.getIPAddressHBO();

			if(licenseKey.isBoundToHostName() == false) {
				if(ipAddress != -1) {

					checkIpAddress(ipAddress);

				} else if(showLicenseInfo == true) {

					log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nonNodeLock"));
				}

			} else {
				checkHostName(ipAddress);
			}

			// Zero or negative days means no time limit, so no expiry task is scheduled.
			if(licenseKey.getNoOfDays() <= 0) {
				if(showLicenseInfo == true) {

					log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.perpetual"));
				}

			} else {
				// Non-demo keys are checked by epoch-day count in checkExpiry; demo keys are
				// checked by LicenseData.validateExpiry instead.
				if(licenseKey.isDemoKey() == false) {
					checkExpiry();

				} else {
				
					licenseData.validateExpiry(licenseKey);
				}

				// Scheduled for demo and non-demo keys alike once the day check has passed.
				timer.schedule(new ExpiryPeriodicVerificationTask(), new Date(System.currentTimeMillis()), verificationInterval);
			}
 
		} else {
			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.invalidLicenseKey", keyFileName, keyFilePath) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"));
		}
		valid = true;
		return licenseKey;
	}

	/**
	 * Tries keys in file order and keeps the first that validates as licenseKey. Failures of
	 * earlier keys are swallowed; only the last key's exception is logged and rethrown. With three
	 * keys where the second passes, the loop stops at i = 1 and the third is never checked.
	 */
	public void validateLicenseKeys() throws LicenseException {

		if(licenseKeys == null || licenseKeys.size() == 0) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.invalidLicenseKey", keyFileName, keyFilePath) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"));
		}

		for(int i=0; i<licenseKeys.size(); i++) {

			licenseKey					=	(LicenseKey)licenseKeys.get(i);

			try {

				validateLicenseKey();
				break;

			} catch(LicenseException e) {

				if(i == licenseKeys.size() - 1) {

					log.error(e);
					throw e;
				}
			}
		}
	}

	/**
	 * Logs the key's details whether or not showLicenseInfo is set and whether or not the key has
	 * been validated.
	 */
	public void printLicenseInfo() {

		if(licenseKey == null) {

			log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.keyNotFound"));
			return;
		}

		log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.type", LicenseTypes.TypeNames[licenseKey.getType()]));

		// -1 means not node-locked; otherwise isBoundToHostName decides whether the field is read
		// as a host-name hash or an address.
		if(licenseKey.getIPAddressHBO() == -1) {

			log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nonNodeLock"));

		} else {

			if(licenseKey.isBoundToHostName()) {

				// For host-name binding the local host name is printed, since the key holds only a
				// hash of it.
				log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nodeLock.hostname", LicenseUtils.getLocalHostName()));

			} else {

				log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nodeLock.ipaddress", LicenseUtils.getHostAddress(licenseKey.getIPAddressHBO())));
			}
		}
                
		log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.cpu", new Integer(licenseKey.getNoOfCPUs())));

		// Zero or fewer days prints as perpetual, the same rule validateLicenseKey uses.
		if(licenseKey.getNoOfDays() <= 0) {

			log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.perpetual"));

		} else {

			log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.issuedDate", licenseKey.getIssuedDate()));
			log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.ndays", new Integer(licenseKey.getNoOfDays())));
		}
		
		// Zero or fewer connections, and likewise destinations below, print as unlimited.
		if(licenseKey.getNoOfConnections() > 0) {

			log.info(I18NUtil.getMessage(LicenseManagerImpl.class,"info.license.connection.limited",new Integer(licenseKey.getNoOfConnections())));
		} else {

			log.info(I18NUtil.getMessage(LicenseManagerImpl.class,"info.license.connection.unlimited"));
		}

		if(licenseKey.getNoOfDestinations() > 0) {

			log.info(I18NUtil.getMessage(LicenseManagerImpl.class,"info.license.destination.limited",new Integer(licenseKey.getNoOfDestinations())));
		} else {

			log.info(I18NUtil.getMessage(LicenseManagerImpl.class,"info.license.destination.unlimited"));
		}

	}

	/**
	 * Restores the same defaults as setToDefaults, also drops properties and keys, and cancels the
	 * timer, so startPeriodicLicenseVerification must run before validating again. licenseData
	 * keeps its state.
	 */
	public void reset() throws LicenseException {

		properties					=	null;
		keyFilePath					=	DEFAULT_KEY_PATH;
		keyFileName					=	DEFAULT_KEY_FILE_NAME;
		decoder						=	createDecoder(DEFAULT_DECODER_CLASS_NAME);
		verificationInterval		=	DEFAULT_VERIFICATION_INTERVAL;
		showLicenseInfo				=	DEFAULT_SHOW_LICENSE_INFO;

		if(licenseKeys != null) {

			licenseKeys.clear();
		}

		licenseKeys					=	null;
		licenseKey					=	null;
		valid						=	false;
		timer.cancel();
	}

	/**
	 * Cancels the timer and its tasks; all fields keep their values.
	 */
	public void shutdown() {

		timer.cancel();
	}

	/**
	 * decoder cannot be null here, because the constructor throws when it cannot create one and
	 * later assignments happen only after createDecoder succeeds.
	 */
	public String toString() {

		StringBuffer												sb;

		sb							=	new StringBuffer();

		sb.append("{");
		sb.append("license key path = ");
		sb.append(keyFilePath);
		sb.append(" , ");
		sb.append("license key file name = ");
		sb.append(keyFileName);
		sb.append(" , ");
		sb.append("license decoder = ");
		sb.append(decoder.getClass().getName());
		sb.append(" , ");
		sb.append("verification interval = ");
		sb.append(verificationInterval);
		sb.append(" , ");
		sb.append("show license info = ");
		sb.append(showLicenseInfo);
		sb.append(" , ");
		sb.append("license key = ");
		sb.append(licenseKey);
		sb.append(" , ");
		sb.append("valid = ");
		sb.append(valid);
		sb.append("}");

		return sb.toString();
	}

	// internal methods

	private void checkProcessorCount() throws LicenseException {

		// Compares the processor count LicenseUtils reports with the key's CPU limit; a count of
		// zero or less passes. On Windows and SunOS an excess prints a message, blocks until a
		// byte is read from standard input, then counts again, repeating until the count fits; on
		// other systems it throws.
		String														osName;
		int															count;

		// os.name is read once; its prefix picks between waiting and throwing.
		osName						=	System.getProperty("os.name");

		log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.cpu", new Integer(licenseKey.getNoOfCPUs())));

		do {

			count						=	LicenseUtils.getNoOfProcessors();

			// Limit 2 with count 4 takes the else branch; count 2 or count 0 falls through and the
			// loop ends at the while test.
			if(count <= 0 || count <= licenseKey.getNoOfCPUs()) {

			} else {

				if(osName.startsWith("Win") || osName.startsWith("SunOS") ) {
                                        // wait for the user to press return, then check the processor count again
					System.out.println(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.exceededCPUCount", new Integer(licenseKey.getNoOfCPUs()), new Integer(count)) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.setProcessorAffinity"));

					try {
                                             // The byte read is discarded and only pauses the
                                             // loop; an IOException is ignored and the count is
                                             // simply taken again.
                                             char ch = (char)new BufferedInputStream(System.in).read();
					} catch(IOException e) {
					}

				} else {
					throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.exceededCPUCount", new Integer(licenseKey.getNoOfCPUs()), new Integer(count)) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"));
				}
			}

		} while(count > licenseKey.getNoOfCPUs());
	}

	/**
	 * Passes when any address of the local host name, turned into an int by
	 * LicenseUtils.getNetworkByteOrder, equals the key's value. Failing that, the address named by
	 * the SERVER_ADDRESS system property is tried. Otherwise LicenseException lists the expected
	 * address and the local ones.
	 */
	private void checkIpAddress(int ipAddress) throws LicenseException {

		InetAddress												addresses[]	=	null;
		boolean													found;
		InetAddress												locHost;
		int														ip;

		try {

			locHost						=	InetAddress.getLocalHost();
			// Resolving by name compares every address the host name maps to, not only the one
			// getLocalHost returned.
			addresses					=	InetAddress.getAllByName(locHost.getHostName());
			found						=	false;

			for(int i=0; i<addresses.length; i++) {

				ip						=	LicenseUtils.getNetworkByteOrder(addresses[i].getAddress());

				if(ipAddress == ip) {

					found				=	true;

					if(showLicenseInfo == true) {

						log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nodeLock.ipaddress", addresses[i].getHostAddress()));
					}

					break;
				}
			}

			if(found == false) {

				String															pelvibexServerAddress;
				InetAddress														serverAddress;
				int																iserverAddress;

				// System.getProperty reads JVM system properties; the SERVER_ADDRESS entry passed
				// to initialize is not consulted here.
				pelvibexServerAddress	=	System.getProperty("SERVER_ADDRESS");

				if(pelvibexServerAddress != null) {

					serverAddress			=	InetAddress.getByName(pelvibexServerAddress);
					iserverAddress			=	LicenseUtils.getNetworkByteOrder(serverAddress.getAddress());

					if(ipAddress == iserverAddress) {

						// Returns without logging the node-lock pass message.
						return;
					}
				}

				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.nodeLockFailure.unmatched.ipaddress", LicenseUtils.getHostAddress(ipAddress), LicenseUtils.concatStrings(LicenseUtils.getHostAddresses(addresses), ",")) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"));

			} else {

				if(showLicenseInfo == true) {

					log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nodeLockPass"));
				}
			}

		} catch(UnknownHostException e) {

			// addresses is set only once the local host has resolved, so a non-null list means the
			// failure came from the SERVER_ADDRESS lookup and the local addresses can be listed.
			if(addresses != null) {

				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.nodeLockFailure.unmatched.ipaddress", LicenseUtils.getHostAddress(ipAddress), LicenseUtils.concatStrings(LicenseUtils.getHostAddresses(addresses), ",")) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"), e);

			} else {

				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.nodeLockFailure.unknown.ipaddress", LicenseUtils.getHostAddress(ipAddress)) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"), e);
			}
		}
	}

	/**
	 * The key stores the String hash code of the upper-cased host name in its IP field, so the
	 * match ignores case: "myhost" and "MYHOST" give the same hash.
	 */
	private void checkHostName(int ihostName) throws LicenseException {

		InetAddress												locHost;
		String													hostName	=	null;

		try {

			locHost						=	InetAddress.getLocalHost();
			hostName					=	locHost.getHostName();

			if(ihostName == hostName.toUpperCase().hashCode()) {

				if(showLicenseInfo == true) {

					log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nodeLock.hostname", hostName));
					log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.nodeLockPass"));
				}

			} else {

				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.nodeLockFailure.unmatched.hostname", hostName) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"));
			}

		} catch(UnknownHostException e) {

			// hostName is null when getLocalHost itself failed, so the message without a name is
			// used.
			if(hostName != null) {

				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.nodeLockFailure.unmatched.hostname", hostName) + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"), e);

			} else {

				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.nodeLockFailure.unknown.hostname") + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"), e);
			}
		}

	}

    /**
     * Counts whole days since the epoch by integer division of milliseconds, so both values are
     * UTC day numbers, and the key expires when days elapsed exceed noOfDays. Issued on day 100
     * with 30 days: on day 130 elapsed is 30, not over 30, and expireDays 0 logs expire-today; on
     * day 131 it throws.
     */
    private void checkExpiry() throws LicenseException {
		long today = System.currentTimeMillis() / 86400000L;
		long issuedDay = licenseKey.getIssuedDate().getTime() / 86400000L ;
		long noOfDays = licenseKey.getNoOfDays();

         if (showLicenseInfo) {
            log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.issuedDate" ,licenseKey.getIssuedDate()));
            log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.ndays" ,new Integer(licenseKey.getNoOfDays())));
         }

        // check expiry
		if (( today - issuedDay) > licenseKey.getNoOfDays()) {
			if (licenseKey.isDemoKey()) {
				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.demoExpired"));
			} else {
				throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.timeLimitReached") + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact"));
			}
		} else {
            long expireDays = noOfDays - (today - issuedDay) ;
            // expireDays of 1 also logs the expire-today message; 2 or more logs the count.
            if (expireDays > 1) {
               log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.expireAfter" ,new Integer((int) expireDays)));
			} else {
               log.info(I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.expireToday"));
			}
		}

    }

	/**
	 * Loads the class by name and calls its no-argument constructor; any failure, including a
	 * class that does not implement ILicenseDecoder (ClassCastException), is wrapped in
	 * LicenseException naming the class.
	 */
	private ILicenseDecoder createDecoder(String decoderClassName) throws LicenseException {

		ILicenseDecoder												decoder;

		try {

			decoder						=	(ILicenseDecoder)Class.forName(decoderClassName).newInstance();

		} catch(Exception e) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.invalidClassName", decoderClassName), e);
		}

		return decoder;
	}

	/**
	 * Returns the first line, or null for an empty file. RandomAccessFile.readLine turns each byte
	 * into one char, so the key line is read as single-byte text. The finally block closes the
	 * file on every path and ignores a close error.
	 */
	private String readKeyLine() throws LicenseException {

		RandomAccessFile											raf;
		String														line;

		raf							=	null;

		try{

			// Path is directory, separator, then name: "." and "FMP_KEY.txt" give "./FMP_KEY.txt"
			// on Unix-like systems.
			raf							=	new RandomAccessFile(keyFilePath + File.separator + keyFileName, "r");
			line						=	raf.readLine();
			return line;

		} catch(FileNotFoundException e) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.fileNotFound", keyFileName, keyFilePath), e);

		} catch(IOException e) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.fileReadError", keyFileName, keyFilePath), e);

		} finally {

			try {

				if(raf != null) {

					raf.close();
				}

			} catch(IOException e) {
			}
		}
	}

	/**
	 * Same file and error handling as readKeyLine, but keeps every line that is not blank after
	 * trimming, untrimmed; an empty or all-blank file yields a zero-length array.
	 */
	private String[] readKeyLines() throws LicenseException {

		RandomAccessFile											raf;
		String														line;
		ArrayList													v;
		String														licenseKeyLines[];

		raf							=	null;

		try {

			raf							=	new RandomAccessFile(keyFilePath + File.separator + keyFileName, "r");

			v							=	new ArrayList();
			line						=	null;

			while((line = raf.readLine()) != null) {

				if(line.trim().length() > 0) {

					v.add(line);
				}
			}

			licenseKeyLines				=	new String[v.size()];
			v.toArray(licenseKeyLines);

		} catch(FileNotFoundException e) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.fileNotFound", keyFileName, keyFilePath), e);

		} catch(IOException e) {

			throw new LicenseException(I18NUtil.getMessage(LicenseManagerImpl.class, "error.license.fileReadError", keyFileName, keyFilePath), e);

		} finally {

			try {

				if(raf != null) {

					raf.close();
				}

			} catch(IOException e) {
			}
		}

		return licenseKeyLines;
	}

	/**
	 * Timer task that counts processors again each interval; unlike checkProcessorCount it never
	 * waits for input and, on excess, raises events instead of throwing.
	 */
	class ProcessorAffinityPeriodicVerificationTask extends AbstractLicensePeriodicVerificationTask {

		private static final String								TASK_NAME					=	"PROCESSOR_AFFINITY_VERIFICATION_TASK";

		/**
		 * Each listener is registered in its own try, so a failure to register one is logged and
		 * does not stop the others.
		 */
		ProcessorAffinityPeriodicVerificationTask(){

			try {

				// properties is null if initialize never ran, and is passed as it is to the email
				// listener.
				registerEventListener("SEND_EMAIL", new SendEmailEventListener(properties));

			} catch(Exception e) {

				log.warn(I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "warn.license.eventListenerRegistrationFailure", "SendEmailEventListener"), e);
			}

			try {

				registerEventListener("PRINT_TO_CONSOLE", new PrintToConsoleEventListener());

			} catch(Exception e) {

				log.warn(I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "warn.license.eventListenerRegistrationFailure", "PrintToConsoleEventListener"), e);
			}

			try {

				registerEventListener("SYSTEM_EXIT", new SystemExitEventListener());

			} catch(Exception e) {

				log.warn(I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "warn.license.eventListenerRegistrationFailure", "SystemExitEventListener"), e);
			}
		}

		public String getName() {

			return 	TASK_NAME;
		}

		public void verify() {

			int															count;
			String														message;
			String														body;

			count			=	LicenseUtils.getNoOfProcessors();

			// Same rule as checkProcessorCount: a count of zero or less never triggers.
			if(count > 0 && count > licenseKey.getNoOfCPUs()) {

				message						=	I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "info.license.cpu",new Integer(licenseKey.getNoOfCPUs()));
				body						=	I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "info.license.email.body.addressTo") + "\n" + "\n";
				body						+=	I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "info.license.email.body.para1.type4", LicenseUtils.getLocalHostAddress(), new Integer(LicenseUtils.getNoOfProcessors()), new Integer(licenseKey.getNoOfCPUs())) + "\n" + "\n";
				body						+=	I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "info.license.email.body.para2") + "\n" + "\n";
				body						+=	I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "info.license.email.body.signature");

				try {

					// Email, console message and exit event are raised in that order, each in its
					// own try so one failing does not stop the next; 10000L is passed as it is to
					// SystemExitEvent.
					raiseEvent(new SendEmailEvent(message, body));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "SendEmailEventListener"), e);
				}

				message						=	I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "info.license.exceededCPUCount", new Integer(LicenseUtils.getNoOfProcessors()), new Integer(licenseKey.getNoOfCPUs())) + I18NUtil.getMessage(ProcessorAffinityPeriodicVerificationTask.class, "info.license.shutdown");

				try {

					raiseEvent(new PrintToConsoleEvent(message));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "PrintToConsoleEventListener"), e);
				}

				try {

					raiseEvent(new SystemExitEvent(10000L));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "SystemExitEventListener"), e);
				}
			}
		}

		/**
		 * Catches everything verify throws, because an uncaught exception in a TimerTask ends the
		 * Timer thread and with it every other scheduled task.
		 */
		public void run() {

			try {

				verify();

			} catch(Exception e) {

				log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.verificationTaskExecutionFailure", TASK_NAME), e);
			}
		}
	}

	/**
	 * Timer task that warns as expiry nears and raises exit events once it has passed; its dates
	 * are computed once, in the constructor, from the key current at that time.
	 */
	class ExpiryPeriodicVerificationTask extends AbstractLicensePeriodicVerificationTask {

		private static final String				TASK_NAME					=	"EXPIRY_VERIFICATION_TASK";
		private Calendar								calendar					=	Calendar.getInstance();
		private Date									expiryDate;
		private Date									warningDate;
		private Date									now;

		ExpiryPeriodicVerificationTask() {

				int						noOfDays;

				// Expiry is the issue date plus noOfDays, at 23:59:59 local time: issued on day D
				// with 30 days gives 23:59:59 on day D+30.
				calendar.setTime(licenseKey.getIssuedDate());
				calendar.add(Calendar.DATE, licenseKey.getNoOfDays());
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				expiryDate					=	calendar.getTime();
				noOfDays					=	0;

				if(licenseKey.getNoOfDays() > 0) {

					// warn a tenth of the licence period before expiry, at least 1 and at most 5 days
					noOfDays					=	licenseKey.getNoOfDays() / 10;

					// With the division above, 30 days gives 3; 7 days gives 0, raised to 1; 365
					// days gives 36, capped at 5.
					if(noOfDays <= 1) {

						noOfDays					=	1;
					}

					if(noOfDays > 5) {

						noOfDays					=	5;
					}

					calendar.add(Calendar.DATE, -1 * noOfDays);
				}

				// With noOfDays of zero or less no days are subtracted, so the warning date equals
				// the expiry date.
				warningDate					=	calendar.getTime();

				if(showLicenseInfo == true) {

					log.info(I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.warningDate", warningDate));
					log.info(I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.expiryDate", expiryDate));
				}

				try {

					registerEventListener("SEND_EMAIL", new SendEmailEventListener(properties));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "warn.license.eventListenerRegistrationFailure", "SendEmailEventListener"), e);
				}

				try {

					registerEventListener("PRINT_TO_CONSOLE", new PrintToConsoleEventListener());

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "warn.license.eventListenerRegistrationFailure", "PrintToConsoleEventListener"), e);
				}

				try {

					registerEventListener("SYSTEM_EXIT", new SystemExitEventListener());

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "warn.license.eventListenerRegistrationFailure", "SystemExitEventListener"), e);
				}
		}

		public String getName() {

			return 	TASK_NAME;
		}

		/**
		 * The expired check and the warning check run independently, so after expiry both run:
		 * exit events first, then warning messages with zero or negative time left.
		 */
		public void verify() {

			String					message;
			String					body;

			now							=	new Date(System.currentTimeMillis());

			// The exit path is taken from the exact expiry moment onward, including 23:59:59
			// itself.
			if(now.after(expiryDate) == true || now.equals(expiryDate) == true) {

				message						=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.expired");
				body						=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.addressTo") + "\n" + "\n";
				body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.para1.type3", LicenseUtils.getLocalHostAddress()) + "\n" + "\n";
				body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.para2") + "\n" + "\n";
				body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.signature");

				try {

					raiseEvent(new SendEmailEvent(message, body));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "SendEmailEventListener"), e);
				}

				// licenseKey is read again at run time, so if it was replaced after this task was
				// built, the demo check uses the new key.
				if(licenseKey.isDemoKey() == true) {

					message					=	I18NUtil.getMessage(SystemExitEventListener.class, "error.license.demoExpired");

				} else {

					message					=	I18NUtil.getMessage(SystemExitEventListener.class, "error.license.timeLimitReached") + I18NUtil.getMessage(LicenseManagerImpl.class, "info.license.pelvibexContact");
				}

				try {

					raiseEvent(new PrintToConsoleEvent(message));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "PrintToConsoleEventListener"), e);
				}

				try {

					raiseEvent(new SystemExitEvent(10000L));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "SystemExitEventListener"), e);
				}

			}

			if(now.after(warningDate) == true || now.equals(warningDate) == true) {

				int							days;
				int							hours;
				int							minutes;
				int							seconds;

				// Splits the time left into units by subtracting each larger unit: 90,061,000 ms
				// left gives 1 day, 1 hour, 1 minute and 1 second.
				days						=	(int)((expiryDate.getTime() - now.getTime()) / (1000 * 60 * 60 * 24));
				hours						=	(int)((expiryDate.getTime() - now.getTime() - (days * 24 * 60 * 60 * 1000)) / (1000 * 60 * 60));
				minutes						=	(int)((expiryDate.getTime() - now.getTime() - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000)) / (1000 * 60));
				seconds						=	(int)((expiryDate.getTime() - now.getTime() - (days * 24 * 60 * 60 * 1000) - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000)) / 1000);
				message						=	null;
				body						=	null;

				// With less than one full day left, the message shows only hours, minutes and
				// seconds.
				if(days >= 1) {

					message						=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.expireAfterTime", new Integer(days), new Integer(hours), new Integer(minutes), new Integer(seconds));
					body						=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.addressTo") + "\n" + "\n";
					body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.para1.type1", LicenseUtils.getLocalHostAddress(), new Integer(days), new Integer(hours), new Integer(minutes), new Integer(seconds)) + "\n" + "\n";
					body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.para2") + "\n" + "\n";
					body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.signature");

				} else {

					message						=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.expireTodayTime", new Integer(hours), new Integer(minutes), new Integer(seconds));
					body						=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.addressTo") + "\n" + "\n";
					body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.para1.type2", LicenseUtils.getLocalHostAddress(),new Integer(hours), new Integer(minutes), new Integer(seconds)) + "\n" + "\n";
					body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.para2") + "\n" + "\n";
					body						+=	I18NUtil.getMessage(ExpiryPeriodicVerificationTask.class, "info.license.email.body.signature");
				}

				// Warnings go to the console first and then by email, the reverse of the order on
				// the expiry path.
				try {

					raiseEvent(new PrintToConsoleEvent(message));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "PrintToConsoleEventListener"), e);
				}

				try {

					raiseEvent(new SendEmailEvent(message, body));

				} catch(Exception e) {

					log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.eventListenerExecutionFailure", "SendEmailEventListener"), e);
				}

			}
		}

		/**
		 * Same guard as the processor task's run, so one failed check leaves the timer and its
		 * other tasks running.
		 */
		public void run() {

			try {

				verify();

			} catch(Exception e) {

				log.warn(I18NUtil.getMessage(LicenseManagerImpl.class, "warn.license.verificationTaskExecutionFailure", TASK_NAME), e);
			}
		}
	}

}
