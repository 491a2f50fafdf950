package pelvibex.jms.config;

import pelvibex.jms.common.PelvibexException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contract for configuration nodes that round-trip to DOM elements and register as MBeans with
 * their children. clone is redeclared public so it can be called through the interface.
 */
public interface IConfig extends Cloneable {

	
	
	/**
	 * Make a shallow copy of the Configuration
	 */
	public  Object clone() throws CloneNotSupportedException;

	/**
	 * Return the ObjectName of this Config
	 */
	public  ObjectName getObjectName();
	/**
	 * Set the ObjectName of this Config
	 * @param objName	ObjectName for this Config
	 */
	public void setObjectName(ObjectName objName);


	/**
	 * get XML element representation of this config
	 */
	public Element toXML(Document doc) throws PelvibexException;

	/**
	 * Read this configuration from the element. Config takes the element name from the node and
	 * applies only attributes that have matching public setters.
	 */
	public void fromXML(Element node)throws PelvibexException;

	/**
	 * Return true if configuration is modified
	 */
	public boolean isModified();
	/**
	 * Set this configuraiton as modified.
	 */
	public void setModified(boolean modified);
	
	/**
	 * Set the values for the Actual Config
	 */
	public void setParamValue(String paramName,String  paramValue,String paramType) throws PelvibexException;

	/**
	 * Return PCDATA of a parameter
	 * if No PCDATA return null
	 */
	public String getPCDATA();

	/**
	 * Register MBean with bean server
	 * Also it registers all its child objects
	 * @param mBeanServer MBean Server
	 * @throws PelvibexException if MBean can't be registered
	 */
	public void register(MBeanServer mBeanServer) throws PelvibexException;

	/**
	 * Unregister itself from the MBean server
	 * And all the child MBeans also.
	 * @throws PelvibexException if can't be un-registered
	 */
	public void deRegister() throws PelvibexException;
	
}
