package com.pelvibex.lm.api;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is a representation of a license key.
 * Different products need to override this class
 * to provide additional information and optimize
 * its operation for their context. It lists down the
 * common fields for any product.
 * <p>This class provide am equals method that tests for a deep
 * equality.
 *
 */
public class LicenseKey
{

	/**
	 * bit flag to indicate the license is bound to host name
	 */
	public static final long BOUND_TO_HOST_NAME = 1 << 16;

	/**
	 * bit flag to indiciate that a demo key has been extended
	 */
	public static final long DEMO_EXTENSION = 1 << 20;

	/**
	 * type of the product
	 */
	private int type;

	/**
	 * ip address
	 */
	private String ipAddress;

	/**
	 * integer representation of ip address in Network-Byte-Order
	 */
	private int ipAddressNBO;

	/**
	 * integer representation of ip address in Host-Byte-Order
	 */
	private int ipAddressHBO;

	/**
	 * date when the key was issued
	 */
	private Date issuedDate;

	/**
	 * nos of days for which this key is valid
	 */
	private int noOfDays;

	/**
	 * no of CPUs on which this key is valid
	 */
	private int noOfCPUs;

	/**
	 * product-id to identify the product
	 */
	private int productID;

	/**
	 * bit-mask representing various product features
	 */
	private long productFeatureMask;

	/**
	 * default product features depending on this key
	 */
	private ProductFeatures productFeatures;

	/**
	 * nos of connections for which this key is valid
	 */
	private int noOfConnections;

	/**
	 * nos of destinations for which this key is valid
	 */
	private int noOfDestinations;

	/**
	 * represents information of various products on which component count
	 * is applicable
	 */
	private ProductComponents productComponents;

	/**
	 * list of 'ComponentInfo' objects
	 */
	private ArrayList componentInfoList;

	/**
	 * whether integrity is preserved
	 */
	private boolean checksumPassed;

	/**
	 * default constructor
	 *
	 */
	public LicenseKey()
	{
		// A new key reports isChecksumPassed() as false until checksumPassed(true) is called on
		// it.
		checksumPassed = false;
	}

	/**
	 * getter methods for all the properties exposed
	 */
	public int getType(){
		// Holds one of the LicenseTypes constants. A value outside 0..3 makes all four is...Key()
		// tests below return false.
		return type;
	}

	public boolean isDemoKey(){
		return LicenseTypes.isDemo(type);
	}

	public boolean isDeveloperDemoKey(){
		return LicenseTypes.isDeveloperDemo(type);
	}

	public boolean isDeveloperKey(){
		return LicenseTypes.isDeveloper(type);
	}

	public boolean isDeploymentKey(){
		return LicenseTypes.isDeployment(type);
	}

	public String getIPAddress(){
		return ipAddress;
	}

	/**
	 * integer representation of ip address in Network-Byte-Order
	 */
	public int getIPAddressNBO(){
		return ipAddressNBO;
	}

	/**
	 * integer representation of ip address in Host-Byte-Order
	 */
	public int getIPAddressHBO(){
		return ipAddressHBO;
	}

	public Date getIssuedDate(){
		return issuedDate;
	}

	public int getNoOfDays(){
		return noOfDays;
	}

	public int getNoOfCPUs(){
		return noOfCPUs;
	}

	public int getProductID(){
		return productID;
	}

	public long getProductFeatureMask(){
		return productFeatureMask;
	}

	public ProductFeatures getProductFeatures(){
		return productFeatures;
	}

	/**
	 * determine whether the product feature is enabled
	 *
	 * @param featureName Name of the product feature
	 */
	public boolean isProductFeatureEnabled(String featureName){
		// With no ProductFeatures attached, every feature name reads as disabled instead of
		// failing.
		if (productFeatures != null && productFeatures.isProductFeatureEnabled(featureName))
		{
			return true;
		}

		return false;
	}

	public ProductComponents getProductComponents(){
		return productComponents;
	}

	public ArrayList getComponentInfoList(){
		return componentInfoList;
	}

	/**
	 * Query whether a particular component is enabled or not.
	 * This is done by matching the component name specified with
	 * the names of the product components.
	 *
	 * @param componentName The component name
	 */
	public boolean isProductcomponentEnabled(String componentName){
		// With no ProductComponents attached, every component name reads as disabled.
		if (productComponents != null && productComponents.isProductComponentEnabled(componentName))
		{
			return true;
		}

		return false;
	}

	/**
	 * whether this key is extended allowing the demo to run
	 * beyond the grace days.
	 */
	public boolean isDemoExtension(){
		// DEMO_EXTENSION is 1 << 20 = 1048576. It shares productFeatureMask with the product's own
		// feature bits, so a product feature placed on bit 20 would also read as a demo extension.
		return (productFeatureMask & DEMO_EXTENSION) > 0;
	}

	/**
	 * whether this license is bound to host name
	 */
	public boolean isBoundToHostName(){
		// BOUND_TO_HOST_NAME is 1 << 16 = 65536. Product feature bits must keep off bit 16 for the
		// same reason as above.
		return (productFeatureMask & BOUND_TO_HOST_NAME) > 0;
	}

	public int getNoOfConnections(){
		return noOfConnections;
	}

	public int getNoOfDestinations(){
		return noOfDestinations;
	}

	public boolean isChecksumPassed(){
		return checksumPassed;
	}

	/**
	 * sets the product component
	 *
	 * @param productComponents specifies all applicable
	 * product components for this license key to be valid
	 */
	public void setProductComponents(ProductComponents productComponents){
		this.productComponents = productComponents;
	}

	public void setType(int t){
		this.type = t;
	}

	public void setIPAddress(String s){
		this.ipAddress = s;
	}

	/**
	 * sets the integer representation of ipAddress using
	 * the Network-Byte-Order
	 */
	public void setIPAddressNBO(int nbo)
	{
		this.ipAddressNBO = nbo;
	}

	/**
	 * sets the integer representation of ipAddress using
	 * the Host-Byte-Order
	 */
	public void setIPAddressHBO(int hbo)
	{
		this.ipAddressHBO = hbo;
	}

	public void setIssuedDate(Date d){
		this.issuedDate = d;
	}

	public void setNoOfDays(int noOfDays){
		this.noOfDays = noOfDays;
	}

	/**
	 * sets the total number of Cpus for which the key is applicable
	 */
	public void setNoOfCPUs(int noOfCPUs){
		this.noOfCPUs = noOfCPUs;
	}

	/**
	 * sets the product identifier
	 */
	public void setProductID(int id){
		this.productID = id;
	}

	/**
	 * sets the default product feature mask for the license key
	 *
	 */
	public void setProductFeatureMask(long productFeatureMask){
		// This replaces the whole mask, including the host-name and demo-extension bits. Call it
		// before setBoundToHostName or setDemoExtension, or those flags are lost.
		this.productFeatureMask = productFeatureMask;
	}

	/**
	 * sets the default product features for the license key
	 *
	 */
	public void setProductFeatures(ProductFeatures productFeatures){
		this.productFeatures = productFeatures;
	}

	/**
	 * sets the component count attributes for the license key
	 *
	 * @param componentInfoList list of 'ComponentInfo' objects
	 */
	public void setComponentInfoList(ArrayList componentInfoList){
		this.componentInfoList = componentInfoList;
	}

	/**
	 * mark this license key bound to host name
	 */
	public void setBoundToHostName(boolean b)
	{
		if (b)
		{
			// Only bit 16 changes; all other feature bits in the mask are kept. Example: mask 5
			// becomes 65541.
			productFeatureMask |= BOUND_TO_HOST_NAME;
		}
		else
		{
			productFeatureMask &= ~BOUND_TO_HOST_NAME;
		}
	}

	/**
	 * mark this license key as one among those grace demo keys
	 * which allow the demo to run beyond the grace days
	 */
	public void setDemoExtension(boolean b)
	{
		if (b)
		{
			// Only bit 20 changes; all other feature bits in the mask are kept.
			productFeatureMask |= DEMO_EXTENSION;
		}
		else
		{
			productFeatureMask &= ~DEMO_EXTENSION;
		}
	}

	/**
	 * sets the total number of connections for which the key is applicable
	 */
	public void setNoOfConnections(int noOfConnections){
		this.noOfConnections = noOfConnections;
	}

	/**
	 * sets the nos of destinations for which this key is valid
	 */
	public void setNoOfDestinations(int noOfDestinations){
		this.noOfDestinations = noOfDestinations;
	}

	/**
	 * sets whether this license key has passed the checksum test.
	 */
	public void checksumPassed(boolean set){
		// This is the setter for checksumPassed, even though it has no "set" prefix.
		this.checksumPassed = set;
	}

	/**
	 * Tests a deepEquality.
	 * <p>Fields ipAddress, issuedDate can hold nulls.
	 */
	public boolean equals(Object o)
	{
		if (o == null) return false;

		if (o == this) return true;

		if (!(o instanceof LicenseKey)) return false;

		LicenseKey lKey = (LicenseKey)o;

		// Fields are compared pairwise. productFeatureMask, productComponents, componentInfoList
		// and checksumPassed are not part of the comparison.
		return   lKey.getType() == this.getType() &&
				 (lKey.getIPAddress() == null || (lKey.getIPAddress() != null && lKey.getIPAddress().equalsIgnoreCase(this.getIPAddress()))) &&
				 lKey.getIPAddressNBO() == this.getIPAddressNBO() &&
				 lKey.getIPAddressHBO() == this.getIPAddressHBO() &&
				 (lKey.getIssuedDate() == null || (lKey.getIssuedDate() != null && lKey.getIssuedDate().equals(this.getIssuedDate()))) &&
				 lKey.getNoOfDays() == this.getNoOfDays() &&
				 lKey.getNoOfCPUs() == this.getNoOfCPUs() &&
				 lKey.getProductID() == this.getProductID() &&
				 lKey.getProductFeatures() == this.getProductFeatures() &&
				 lKey.getNoOfConnections() == this.getNoOfConnections() &&
				 lKey.getNoOfDestinations() == this.getNoOfDestinations();
	}

	/**
	 * creates a string representation of this object
	 */
	public String toString()
	{
		// Null fields print as "null". The component list and feature set print through their own
		// toString.
		StringBuffer buffer = new StringBuffer(" [ type = ");
		buffer.append(type); buffer.append(" , ");
		buffer.append("ip address = "); buffer.append(ipAddress); buffer.append(" , ");
		buffer.append("network-byte-order = "); buffer.append(ipAddressNBO); buffer.append(" , ");
		buffer.append("host-byte-order = "); buffer.append(ipAddressHBO); buffer.append(" , ");
		buffer.append("issued date = "); buffer.append(issuedDate); buffer.append(" , ");
		buffer.append("no. of days = "); buffer.append(noOfDays); buffer.append(" , ");
		buffer.append("no. of CPUs = "); buffer.append(noOfCPUs); buffer.append(" , ");
		buffer.append("product-id = "); buffer.append(productID); buffer.append(" , ");
		buffer.append("product feature mask = "); buffer.append(productFeatureMask); buffer.append(" , ");
		buffer.append("product features = "); buffer.append(productFeatures);buffer.append(" , ");
		buffer.append("no. of conns = "); buffer.append(noOfConnections);buffer.append(" , ");
		buffer.append("no. of destns = "); buffer.append(noOfDestinations);buffer.append(" , ");
		buffer.append("component info list = "); buffer.append(componentInfoList);buffer.append(" ] ");

		return buffer.toString();
	}
}
