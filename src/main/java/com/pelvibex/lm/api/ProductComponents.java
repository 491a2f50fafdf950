package com.pelvibex.lm.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Represents information of various products available.
 * <P>Number of instances is applicable for Products that come under
 * the bondage of this magic number. Whenever a new product is added,
 * 'ProductComponents' needs to be extended for that particular
 * product.
 *
 */
public class ProductComponents
{

	///#############################################################################################
	///# STATIC METHODS.
	///#############################################################################################

	public static ProductComponents getProductComponents(int productID){
		// Only product IDs 7 and 8 have component sets. Any other ID returns null, which
		// LicenseKey treats as every component disabled.
		if (productID == 7)
		{
			return new PelvibexMQComponents(productID);
		}
		else if (productID == 8)
		{
			return new PelvibexESBComponents(productID);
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
	 * list of 'ComponentInfo' objects
	 */
	protected ArrayList m_componentInfoList;

	///#############################################################################################
	///# METHOD DEFINITIONS.
	///#############################################################################################

	/**
	 * default constructor
	 *
	 */
	ProductComponents(int productID)
	{
		this.m_iProductID = productID;
		// The list starts empty, so name lookups return null and no component counts as enabled
		// until entries are added.
		m_componentInfoList = new ArrayList();
	}

	/**
	 * Query whether a particular component is enabled or not.
	 * This is done by matching the component name specified with
	 * the names in the component info list. A count of -1 means unlimited.
	 *
	 * @param componentName The component name
	 */
	public boolean isProductComponentEnabled(String componentName){
		ComponentInfo componentInfo = getComponentInfo(componentName);

		if (componentInfo != null)
		{
			// -1 means unlimited. A positive count enables the component; 0 or any other negative
			// count disables it. Example: 3 gives true, 0 gives false.
			if (componentInfo.getNoOfInstances() == -1)
			{
				return true;
			}
			else
			{
				return componentInfo.getNoOfInstances() > 0;
			}
		}

		return false;
	}

	/**
	 * returns the 'ComponentInfo' object for a specified index
	 */
	public ComponentInfo getComponentInfo(int i)
	{
		// i must be in 0..getNoOfComponents()-1, or ArrayList throws IndexOutOfBoundsException.
		return (ComponentInfo)m_componentInfoList.get(i);
	}

	/**
	 * returns the 'ComponentInfo' object for a specified component name
	 */
	public ComponentInfo getComponentInfo(String componentName)
	{
		for (int i=0; i<m_componentInfoList.size(); i++)
		{
			ComponentInfo componentInfo = (ComponentInfo)m_componentInfoList.get(i);

			// Names must match exactly and case matters. When names repeat, the first entry in
			// list order wins, so sorting can change which one is found.
			if (componentInfo.getComponentName().equals(componentName))
			{
				return componentInfo;
			}
		}

		return null;
	}

	/**
	 * returns number of components available
	 */
	public int getNoOfComponents()
	{
		return m_componentInfoList.size();
	}

	/**
	 * @param componentInfoList list of 'ComponentInfo' objects
	 */
	public void setComponentInfoList(ArrayList componentInfoList){
		// The list is kept by reference, so later addComponentInfo and sortComponentInfoList calls
		// also change the caller's list.
		this.m_componentInfoList = componentInfoList;
	}

	/**
	 * adds component info object to component info list
	 */
	public void addComponentInfo(ComponentInfo componentInfo){
		m_componentInfoList.add(componentInfo);
	}

	/**
	 * sorts the component info list
	 */
	public void sortComponentInfoList(){
		// Order comes from ComponentInfo.compareTo. Every element must be a ComponentInfo, or the
		// comparator's cast throws ClassCastException.
		Collections.sort(m_componentInfoList, new ComponentInfoComparator());
	}

	///#############################################################################################
	///# INNER CLASS DEFINITIONS.
	///#############################################################################################

	class ComponentInfoComparator implements Comparator {

		public int compare(Object obj1,Object obj2)
		{
			ComponentInfo componentInfo1 = (ComponentInfo)obj1;
			ComponentInfo componentInfo2 = (ComponentInfo)obj2;

			return componentInfo1.compareTo(componentInfo2);
		}
	}
}
