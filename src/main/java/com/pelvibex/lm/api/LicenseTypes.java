package com.pelvibex.lm.api;

/**
 * This class defines various types of license products
 * and convenience methods to test whether a product is of
 * any particular type.
 *
 */
public class LicenseTypes
{

	/**
	 * Constants used for the license type
	 */
	public static final int DEMO = 0;
	/**
	 * These values double as indexes into TypeNames, so TypeNames[DEPLOYMENT] is "DEPLOYMENT".
	 * Keep the array order in step with the constants.
	 */
	public static final int DEVELOPER_DEMO = 1;
	public static final int DEVELOPER = 2;
	public static final int DEPLOYMENT = 3;

	/**
	 * string representation of each type
	 */
	public static final String TypeNames[] = {
		"DEMO",
		"DEVELOPER_DEMO",
		"DEVELOPER",
		"DEPLOYMENT"
	};

	/**
	 * test whether a type is demo
	 */
	public static final boolean isDemo(int type)
	{
		return  type == DEMO;
	}

	/**
	 * test whether a type is developer demo
	 */
	public static final boolean isDeveloperDemo(int type)
	{
		return  type == DEVELOPER_DEMO;
	}

	/**
	 * test whether a type is developer
	 */
	public static final boolean isDeveloper(int type)
	{
		return  type == DEVELOPER;
	}

	/**
	 * test whether a type is deployment
	 */
	public static final boolean isDeployment(int type)
	{
		return  type == DEPLOYMENT;
	}
}
