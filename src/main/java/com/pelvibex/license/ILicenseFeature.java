/*
 * Defines the shared string constants that name license features and some of the words those
 * features can hold. PelvibexLicenseManagerImpl passes EXPIRATION to getFeature and looks for
 * NEVER in the text it gets back. The constants are grouped by topic: general product and type
 * data, expiration, CPU limits, node locking and platform.
 */
package com.pelvibex.license;

public interface ILicenseFeature {
  // General ---------------------------------------
  String CUSTOMER_NAME                      = "Customer";
  /**
   * Interface fields are implicitly public static final, and these are compile-time String
   * constants. Classes that use them copy the text in when they are compiled, so a changed value
   * only takes effect after those classes are recompiled too.
   */
  String BUNDLE_NAME                      = "Bundle name";
  String BUNDLE_VERSION                      = "Bundle version";
  String EDITION_NAME = "Edition name";
  String PRODUCT_NAME		              = "Product name";
  String PRODUCT_VERSION	                = "Product version";
  String PRODUCT_FEATURES			= "Product features";

  String PRODUCT_LICENSED_NAME		      = "Product licensed name";
  String PRODUCT_LICENSED_VERSION	                = "Product licensed version";
  String PRODUCT_LICENSED_FEATURE_NAMES	= "Product licensed features";

  String PRODUCT_FEATURES_MASK			        = "Product features mask";
  String LICENSED_PRODUCTS                      = "Products";

  String LOCALE_SPECIFIC			= "Locale specific";
  String LOCALE_NAME			        = "Locale";
  String NOT_LOCALE_SPECIFIC		= "not specific";

  String SOURCE                                        = "Source";
  String SOURCE_WEBSITE                      = "Website";

  String LICENSE_TYPE				= "Type";
  String DEMO					        = "Demo";
  String EVAL					= "Eval";
  String DEVELOPER_SUBSCRIPTION       = "Developer Subscription";
  String DEPLOYMENT				= "Deployment";
  String ENVIRONMENT				= "Environment";
  String INDIVIDUAL_DEVELOPER		= "Individual Developer";
  String EVALUATION				= "Evaluation";

  // Expiration ------------------------------------
  String EXPIRATION			        	= "Expiration";
  String START_DATE		        	= "Start date";
  String EXPIRY_DAYS		        	= "Expiry days";
  String INVOICE_DATE		        	= "Invoice date";
  String ISSUED_DATE		        	= "Issued date";
  String DAYS_LEFT		        	= "Days left";
  /**
   * NEVER is matched as a substring and not by equality. PelvibexLicenseManagerImpl treats any
   * Expiration value containing "never" as perpetual, in both validateLicense and
   * checkLicenseExpiry. Changing this text changes which licenses are treated as never expiring.
   */
  String NEVER					= "never";

  // CPU or User basis -----------------------------
  String CPU_BASED					= "CPU based";
  String CPU						= "CPU";
  String NO_OF_PROCESSORS				= "No of processors";
  String UNLIMITED					= "unlimited";

  // Node locked -----------------------------------
  String BIND_TO					= "Bind to";
  String IP_ADDRESS		                = "IP address";
  String HOST_NAME				        = "Host name";
  String NODE_LOCKED			        = "Node locked";
  String ANYWHERE				= "anywhere";

  // Platform /  JVM ---------------------------
  String HARDWARE                       = "Hardware";
  String WITH_HT_TECHNOLOFY             = "With HT technology";
  String PLATFORM				        = "Platform";
  String PLATFORM_VERSION			= "Platform version";
  String JVM_VERSION			        = "JVM version";

  String PERPETUAL                      = "Perpetual";
  String AFTER_TIME                     = "After time";

  String USER = "User";
}
