package com.pelvibex.license;

/**
 * Class to notify all license related errors.
 **/
public class LicenseException extends Exception
{
	/**
	 * Parametrized constructor.
	 **/
	public LicenseException(String message)
	{
	        super(message);
	}

	/**
	 * Parametrized constructor.
	 **/
	public LicenseException(Throwable ex)
	{
	        // The cause is kept so its stack trace is reported with the license error.
	        super(ex);
	}

	/**
	 * Parametrized constructor.
	 **/
	public LicenseException(String message, Throwable ex)
	{
	        super(message, ex);
	}
}
