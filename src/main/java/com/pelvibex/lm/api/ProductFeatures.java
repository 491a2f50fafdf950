package com.pelvibex.lm.api;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents information of various products
 * As and when a product-features needs to be added, this class needs to be
 * extended
 *
 */

public class ProductFeatures
{

	///#############################################################################################
	///# STATIC METHODS.
	///#############################################################################################

	/**
	 * factory method to get an instance of the productFeature for a
	 * particular product
	 */
	public static ProductFeatures getProductFeatures(int productID)
	{
		// Only product 7 has a feature set. Other IDs return null, and LicenseKey then reports
		// every feature as disabled.
		if (productID == 7)
		{
			return new PelvibexMQFeatures(productID);
		}

		return null;
	}

	///#############################################################################################
	///# MEMBER VARIABLES.
	///#############################################################################################

	/**
	 * product for which the properties are applicable
	 */
	protected int m_iProductID;

	/**
	 * bit-mask representing various product features
	 */
	protected long m_lProductFeatureMask;


	/**
	 * map of product feature names to their bit-masks
	 */
	protected Hashtable m_productFeatureMaskMap;

	///#############################################################################################
	///# METHOD DEFINITIONS.
	///#############################################################################################

	/**
	 * default constructor
	 *
	 */
	public ProductFeatures(int productID)
	{
		this.m_iProductID = productID;
		// The map starts empty, so every name reads as disabled until a subclass fills it.
		m_productFeatureMaskMap = new Hashtable();
	}

	/**
	 * returns Product Feature mask for  product
	 */
	public long getProductFeatureMask(){
		return m_lProductFeatureMask;
	}

	/**
	 * determine whether the product feature is enabled
	 *
	 * @param featureName Name of the product feature
	 */
	public boolean isProductFeatureEnabled(String featureName){
		// Names missing from the map read as disabled. Hashtable rejects null keys, so a null
		// featureName throws NullPointerException here.
		if(m_productFeatureMaskMap.containsKey(featureName))
		{
			// Map values must be Integer, or this cast throws ClassCastException.
			int productFeatureMask = (Integer)(m_productFeatureMaskMap.get(featureName));

			// The int mask widens to long. A feature is on when any of its bits is set. Example:
			// map value 4 with mask 6 gives true; with mask 8 it gives false.
			return (m_lProductFeatureMask & productFeatureMask) > 0;
		}

		return false;
	}

	/**
	 * sets the product feature mask
	 *
	 * @param productFeatureMask bit-mask representing product feature
	 * for the  product
	 */
	public void setProductFeatureMask(long productFeatureMask){
		this.m_lProductFeatureMask = productFeatureMask;
	}

	/**
	 * creates a string representation of this object
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer("{");

		// Hashtable enumeration order is unspecified, so the feature order in the output can
		// differ between runs.
		Enumeration keys = m_productFeatureMaskMap.keys();

		while(keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();

			buffer.append(key); buffer.append(" = ");
			buffer.append(isProductFeatureEnabled(key)); buffer.append(" , ");
		}

		buffer.append("}");

		return buffer.toString();
	}
}
