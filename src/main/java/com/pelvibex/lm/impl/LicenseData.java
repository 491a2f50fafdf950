package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.LicenseException;
import com.pelvibex.lm.api.LicenseKey;
import com.pelvibex.util.I18NUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The usage record of a demo key: a magic number, then the first and the last
 * use (in the format of <code>com.pelvibex.license.LicenseDataRAF</code>).
 */
class LicenseData {

	private static final String	DEFAULT_DAT_FILE_PATH	=	".";
	private static final String	DEFAULT_DAT_FILE_NAME	=	"License.dat";
	private static final long	MAGIC_NUMBER			=	981057604040L;
	/**
	 * 86,400,000 milliseconds.
	 */
	private static final long	MS_A_DAY				=	24L * 60 * 60 * 1000;

	private Logger				log;
	private String				datFilePath				=	DEFAULT_DAT_FILE_PATH;
	private String				datFileName				=	DEFAULT_DAT_FILE_NAME;

	LicenseData(Logger log) {

		this.log = log;
	}

	void initialize(Properties props) {

		datFilePath		=	props.getProperty("LICENSE_DAT_FILE_PATH", datFilePath);
		datFileName		=	props.getProperty("LICENSE_DAT_FILE_NAME", datFileName);
	}

	/**
	 * Refuses a demo key used longer than its days, or if the record is missing,
	 * foreign or last used in the future (the clock was set back); else records this use.
	 */
	void validateExpiry(LicenseKey licenseKey) throws LicenseException {

		RandomAccessFile	raf		=	null;
		long				now		=	System.currentTimeMillis();

		try {

			raf = new RandomAccessFile(datFilePath + File.separator + datFileName, "r");
			long magicNumber	=	raf.readLong();
			// A record holding only its 8-byte magic number counts as first and last used now. A
			// record of fewer than 8 bytes, or of 9 to 23, fails with EOFException and is reported
			// as a read error.
			long firstUsed		=	raf.length() > 8 ? raf.readLong() : now;
			long lastUsed		=	raf.length() > 8 ? raf.readLong() : now;
			raf.close();

			// Counts whole days, rounded down: with 30 days allowed, use is refused once 31 full
			// days have passed since the first use.
			if(magicNumber != MAGIC_NUMBER || lastUsed > now || (now - firstUsed) / MS_A_DAY > licenseKey.getNoOfDays()) {

				throw new LicenseException(I18NUtil.getMessage(LicenseData.class, "error.license.demoExpired"));
			}

			// Days left, rounded down; 0 on the last allowed day.
			log.info(I18NUtil.getMessage(LicenseData.class, "info.license.expireAfter", new Integer((int) (licenseKey.getNoOfDays() - (now - firstUsed) / MS_A_DAY))));

			raf = new RandomAccessFile(datFilePath + File.separator + datFileName, "rw");
			// Writes past the magic number, which stays as it is; the record then holds at least
			// 24 bytes.
			raf.seek(8);
			raf.writeLong(firstUsed);
			raf.writeLong(now);

		} catch(FileNotFoundException e) {

			// A missing record refuses the key, just as expiry does.
			throw new LicenseException(I18NUtil.getMessage(LicenseData.class, "error.license.fileNotFound", datFileName, datFilePath), e);

		} catch(IOException e) {

			throw new LicenseException(I18NUtil.getMessage(LicenseData.class, "error.license.fileReadError", datFileName, datFilePath), e);

		} finally {

			try {

				if(raf != null) {

					raf.close();
				}

			} catch(IOException e) {
			}
		}
	}
}
