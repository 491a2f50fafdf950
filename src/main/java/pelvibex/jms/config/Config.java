/*
 * Config objects map their own getter and setter properties to and from the attributes of a DOM
 * element by reflection, and register themselves and a tree of child configs as JMX MBeans.
 * fromXML records the tag name and calls setAttrs, which feeds attribute text to the matching
 * public setters. toXML builds an element and calls getAttrs, which reads getters, turns results
 * into strings with getValueAsString and passes them to addAttribute. addAttribute writes an
 * attribute only when it differs from a default value and then sets m_bModified. Children live in
 * m_configs, and register gives each child an ObjectName derived from this one, so putConfig and
 * removeConfig re-register the whole subtree once it is registered.
 */
package pelvibex.jms.config;

import com.pelvibex.tree.IndexedTreePath;
import com.pelvibex.tree.navigator.TreePathNavigator;
import com.pelvibex.tree.visitor.ManytonVisitor;
import com.pelvibex.tree.visitor.Visitor;
import com.pelvibex.xml.ClarkName;
import com.pelvibex.xml.dom.DOMUtil;
import com.pelvibex.xml.infoset.SampleXMLOptions;
import com.pelvibex.xml.infoset.XMLInfoSetMapper;
import com.pelvibex.xml.xpath.XPathUtil;
import com.pelvibex.xml.xpath.engine.XPathEngine;
import com.pelvibex.xml.xsd.XSDStringConvertor;
import com.pelvibex.xml.xsd.infoset.XSDClarkNameConvertor;
import com.pelvibex.xml.xsd.infoset.XSDXMLInfoSet;
import com.pelvibex.xml.xsd.infoset.XSDXMLInfoSetNavigator;

import pelvibex.jms.cfgmgr.ConfigManagerHelper;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jmx.util.JMXUtil;
import pelvibex.management.DescriptorConstants;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.xpath.StandaloneContext;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.management.Descriptor;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Config implements IConfig , Cloneable, Serializable
{
	/**
	 * Text content of the element given to setAttrs; it stays unchanged when that text is empty.
	 */
	protected String m_strPCDATA		= null;
	protected ObjectName m_objName = null;
	/**
	 * Transient, so it is null after deserialization, and deRegister then returns at once until
	 * register runs again.
	 */
	protected transient MBeanServer m_mBeanServer =null;
	/**
	 * Child configs keyed by the string passed to putConfig; register uses that key to build each
	 * child's ObjectName.
	 */
	protected Map m_configs = new HashMap();
	protected ObjectName m_parent = null;
	/**
	 * Set by putConfig on the child; getAttrs marks this parent modified when the child wrote an
	 * attribute.
	 */
	protected Config m_patentConfig = null;
	protected String m_Domain = null;
	protected String m_rootElemName = null;
	/**
	 * ObjectNames given to children by the last register; deRegister walks this list, not
	 * m_configs.
	 */
	protected Vector m_childObjects = new Vector();
	public boolean m_bModified = false;
	/**
	 * True after a completed register and false after a completed deRegister; putConfig and
	 * removeConfig re-register only while it is true.
	 */
	private boolean registered=false;

	public String getAttributeDefaultValue(String attrName)  throws Exception
	{
		StandaloneContext context = new StandaloneContext();
		context.declareNamespace("tns", "http://pelvibex.com/types/common");
		XMLInfoSetMapper model = XSDXMLInfoSet.XML_INFO_SET;
		SampleXMLOptions options = new SampleXMLOptions(ClarkName.toClarkName("http://pelvibex.com/types/common", getElemName()));
		XSDXMLInfoSetNavigator navigator = new XSDXMLInfoSetNavigator(options);
		TreePathNavigator treeNavigator = new TreePathNavigator(navigator);
		XSDStringConvertor clark = XSDClarkNameConvertor.getInstance();
		XPathEngine engine = new XPathEngine(model, treeNavigator, clark);
		Expression expression = XPathUtil.readXPath("/descendant::tns:" + getElemName() + "/@" + attrName, context);
		IndexedTreePath tpath = new IndexedTreePath(ConfigManagerHelper.model);
		ManytonVisitor visitor = new ManytonVisitor(tpath);
		Visitor vresult = null;
		try
		{
			// Any Throwable here is printed and swallowed, leaving vresult null so the method
			// returns null.
			vresult = engine.evaluate(expression, visitor, tpath, context);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		if(vresult != null)
		{
			TreePath path = (TreePath)vresult.next();
			String value = ConfigManagerHelper.textConvertor.toString(path.getLastPathComponent());
			return value;
		}
		return null;
	}

	public Config getConfig(String key)
	{
		return (Config) m_configs.get(key);
	}

	public ObjectName getParent()
	{
		return m_parent;
	}

	public Map getConfigs()
	{
		return m_configs;
	}

	/**
	 * Empty until register has run, because only register fills m_childObjects.
	 */
	public ObjectName[] getChildConfigs()
	{
		ObjectName[] base = new ObjectName[m_childObjects.size()];
		return (ObjectName[]) m_childObjects.toArray(base);
	}

	public ObjectName getObjectName()
	{
		return m_objName;
	}

	public Config getParentConfig()
	{
		return m_patentConfig;
	}

	public String getDomain()
	{
		return m_Domain;
	}

	/**
	 * Replaces the map as given; entries get no parent link and registered MBeans are not
	 * refreshed.
	 */
	protected void setConfigs(Map configs)
	{
		m_configs = configs;
	}

	protected void addAttribute(Element node, String name, String value)
	throws PelvibexException
	{
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case,
		// so by default the XPath lookup is used.
		try
		{
			String defval = null;
			try
			{
				if(!Boolean.getBoolean("USE_NEW_CONFIG"))
				{
					defval = getAttributeDefaultValue(name);
				}
				else
				{
					defval = findDefaultValue(name);
				}
			}
			catch(Exception exe)
			{
				try
				{
					// When no default is found, a fresh instance of the same class, which needs a
					// public no-arg constructor, supplies the default through its get<name> or
					// is<name> method.
					Object obj = Class.forName(getClass().getName()).newInstance();
					Method getFn = null;
					try
					{
						getFn = obj.getClass().getDeclaredMethod("get" + name, null);
					}
					catch(NoSuchMethodException nsme)
					{
						getFn = obj.getClass().getDeclaredMethod("is" + name, null);
					}
					Object result = getFn.invoke(obj, null);
					// A null default counts as equal only to the empty string; otherwise the
					// string forms are compared, so "5" against a default of 5 writes nothing.
					if(
					(result == null && !value.equals(""))
						|| (result != null && !result.toString().equals(value)))
					{
						node.setAttribute(name, value);
						m_bModified = true;
					}
				}
				catch(Throwable t)
				{
				}
				// Returning here skips the comparison below; a Throwable in the fallback is
				// ignored and leaves the attribute unwritten.
				return;
			}
			// A null defval never equals value, so an attribute with no default found is written;
			// value "10" against default "10" writes nothing, against "5" it is written.
			if(!value.equals(defval))
			{
				node.setAttribute(name, value);
				m_bModified = true;
			}
		}
		catch (Exception x)
		{
			throw new PelvibexException(ConfigErrorCodes.ERR_CONFIG_STORE_ERROR, x);
		}
	}

	public void getAttrs(Element node)
	throws PelvibexException
	{
		//use introspection and populate the XML element
		//to utilize the attributes
		//this will automatically populate the XML node
		Method[] methods = this.getClass().getDeclaredMethods();
		// Uses getDeclaredMethods, so only getters declared on the runtime class itself are read;
		// the attribute name is the method name minus its prefix, e.g. getMaxSize gives "MaxSize"
		// and isEnabled gives "Enabled".
		for(int i=0; i<methods.length; i++)
		{
			Method method = methods[i];
			String methodName = method.getName();
			String name = null;
			try
			{
				if(methodName.startsWith("get") || methodName.toUpperCase().startsWith("IS"))
				{
					if(methodName.startsWith("get"))
					{
						name = methodName.substring(3);
					}
					else if(methodName.toUpperCase().startsWith("IS"))
					{
						name = methodName.substring(2);
					}
					if(name != null)
					{
						Object methodResult = method.invoke(this, null);

						String value = getValueAsString(methodResult);
						// A null value means the getter returned null or a type getValueAsString
						// does not handle, and the attribute is skipped.
						if(value != null)
						{
							addAttribute(node, name, value);
						}
					}
				}
			}
			catch(IllegalAccessException iae)
			{
				throw new PelvibexException("Unable to invoke set method of Config :: " + this.getClass().getName(), iae);
			}
			catch(InvocationTargetException ite)
			{
				throw new PelvibexException("Unable to invoke set method of Config :: " + this.getClass().getName(), ite);
			}
			catch(IllegalArgumentException iae)
			{
				throw new PelvibexException("Unable to invoke set method of Config :: " + this.getClass().getName() + "#" + methodName, iae);
			}
		}
		// Marks only the direct parent; ancestors further up are not touched.
		if(m_bModified && m_patentConfig != null)
		{
			m_patentConfig.m_bModified = true;
		}
	}

	/**
	 * Handles the eight wrapper types and ObjectName; any other type yields null. Long 5 gives "5"
	 * and Boolean.TRUE gives "true", and an ObjectName gives its canonical form with keys sorted.
	 */
	public String getValueAsString(Object methodResult) throws PelvibexException
	{
		if(methodResult == null)
		{
			return null;
		}
		String value = null;
		if(methodResult instanceof String)
		{
			value = ((String)methodResult).toString();
		}
		else if(methodResult instanceof Boolean)
		{
			value = ((Boolean)methodResult).booleanValue() + "";
		}
		else if(methodResult instanceof Long)
		{
			value = ((Long)methodResult).longValue() + "";
		}
		else if(methodResult instanceof Float)
		{
			value = ((Float)methodResult).floatValue() + "";
		}
		else if(methodResult instanceof Short)
		{
			value = ((Short)methodResult).shortValue() + "";
		}
		else if(methodResult instanceof Integer)
		{
			value = ((Integer)methodResult).intValue() + "";
		}
		else if(methodResult instanceof Byte)
		{
			value = ((Byte)methodResult).byteValue() + "";
		}
		else if(methodResult instanceof Double)
		{
			value = ((Double)methodResult).doubleValue() + "";
		}
		else if(methodResult instanceof ObjectName)
		{
			value = ((ObjectName)methodResult).getCanonicalName() + "";
		}
		return value;
	}


	public String getElemName()
	{
		return m_rootElemName;
	}


	/**
	 * Return PCDATA of a parameter
	 * if No PCDATA return null
	 */
	public String getPCDATA()
	{
		return m_strPCDATA;
	}

	public void setModified(boolean value)
	{
		m_bModified = value;
	}
	public void setElemName(String name)
	{
		m_rootElemName = name;
	}
	public void setParent(ObjectName objName)
	{
		m_parent = objName;
	}

	public void setObjectName(ObjectName objName)
	{
		m_objName = objName;
	}

	public void setParentConfig(Config patentConfig)
	{
		m_patentConfig = patentConfig;
	}

	public void setDomain(String Domain)
	{
		m_Domain = Domain;
	}

	/**
	 * Set the values for the Actual Config
	 */
	public void setParamValue(String name, String value, String type)
	throws PelvibexException
	{
		Method fn = null;
		try
		{
			// The method name is used exactly as given, with no "set" prefix, and toClass maps
			// "int" to Integer.class, so a setPort(int) setter is not found here and the fallback
			// below handles it.
			fn = getClass().getMethod(name, new Class[] { toClass(type) });
			fn.invoke(this, new Object[] { getParamValue(value, type)});
		}
		catch(Exception exc)
		{
			if((exc instanceof NoSuchMethodException))
			{
				// Tries every public method with that name, converting value by its first
				// parameter's type; reflection unboxes the wrapper into a primitive parameter. If
				// no method has that name, nothing happens and no error is raised.
				Method allMethods[] = getClass().getMethods();
				for(int index = 0; index < allMethods.length; index++)
				{
					if(!name.equals(allMethods[index].getName()))
					{
						continue;
					}
					Class paramType = allMethods[index].getParameterTypes()[0];
					try
					{
						allMethods[index].invoke(this, new Object[]
						{
							getParamValue(value, paramType.getName())
						});
					}
					catch(Exception exc1)
					{
						throw new PelvibexException(exc1);
					}
				}

			}
			else
			{
				throw new PelvibexException(exc);
			}
		}
	}

	/**
	 * Set all the attributes for this CONFIG
	 */

	public void setAttrs(Element node)
	throws PelvibexException
	{
		//set the pcdata to all config
		//set the value for this configuration
		String text = DOMUtil.getTextContent(node);
		// Empty text leaves any earlier PCDATA in place.
		if(text.length() != 0)
		{
			m_strPCDATA = text;
		}
		//use introspection and populate the XML element
		//to utilize the attributes
		//this will automatically populate the XML node
		Method[] methods = this.getClass().getMethods();
		// Uses getMethods, so inherited public setters are included, unlike in getAttrs; attribute
		// names match case-sensitively, e.g. setMaxSize reads attribute "MaxSize".
		for(int i=0; i<methods.length; i++)
		{
			Method method = methods[i];
			String methodName = method.getName();
			try
			{
				if(methodName.startsWith("set"))
				{
					String name = methodName.substring(3);
					if(name != null && node.hasAttribute(name))
					{
						String value = node.getAttribute(name);
						Object methodParam = getParamValue(value, method.getParameterTypes()[0].getName());
						// getParamValue returns null for parameter types it does not handle, such
						// as Integer, so those setters are skipped.
						if(methodParam != null)
						{
							method.invoke(this, new Object[] {methodParam});
						}
					}
				}
			}
			catch(IllegalAccessException iae)
			{
				throw new PelvibexException("Unable to invoke set method ::" + methodName + " of Config :: " + this.getClass().getName(), iae);
			}
			catch(InvocationTargetException ite)
			{
				throw new PelvibexException("Unable to invoke set method ::" + methodName + " of Config :: " + this.getClass().getName(), ite);
			}
			catch(IllegalArgumentException iae)
			{
				throw new PelvibexException("Unable to invoke set method ::" + methodName + " of Config :: " + this.getClass().getName(), iae);
			}
		}
	}

	/**
	 * Clone the Configuration
	 */
	public  Object clone()
	throws CloneNotSupportedException
	{
		try
		{
			// The CloneNotSupportedException thrown carries the PelvibexException as its cause.
			return cloneConfig();
		}
		catch (PelvibexException e)
		{
			throw (CloneNotSupportedException)new CloneNotSupportedException().initCause(e);
		}
	}

	public Element toXML(Document document)
	throws PelvibexException
	{
		Element configEl = document.createElement(getElemName());
		// Requires an ObjectName to be set first, because toString is called on it.
		configEl.setAttribute("ObjectName", getObjectName().toString());
		getAttrs(configEl);
		return configEl;
	}

	public void fromXML(Element node)
	throws PelvibexException
	{
		// Keeping the tag name lets toXML recreate the same element name.
		m_rootElemName = node.getNodeName();
		setAttrs(node);
	}

	public void putConfig(String objName, Config patentConfig)
	{
		// Links the child back to this config and replaces any child already stored under the same
		// key.
		patentConfig.setParentConfig(this);
		m_configs.put(objName, patentConfig);
		try
		{
			// Re-registering the whole subtree gives the new child an ObjectName and an MBean;
			// failures are printed and not thrown to the caller.
			if(registered)
			{
				deRegister();
				register(m_mBeanServer);
			}
		}
		catch (PelvibexException e)
		{
			e.printStackTrace();
		}
	}

	public void removeConfig(String objName)
	{
		// The removed child is no longer in m_configs, so the deRegister below finds no Config for
		// its name and unregisters that MBean directly.
		m_configs.remove(objName);
		try
		{
			if(registered)
			{
				deRegister();
				register(m_mBeanServer);
			}
		}
		catch (PelvibexException e)
		{
			e.printStackTrace();
		}
	}



	public boolean isModified()
	{
		return m_bModified;
	}


	/**
	 * Register MBean with bean server
	 * Also it registers all its child objects
	 * @param mBeanServer MBean Server
	 * @throws PelvibexException if MBean can't be registered
	 */
	public void register(MBeanServer mBeanServer) throws PelvibexException
	{

		try
		{
			// Stored for later deRegister and for re-registration by putConfig and removeConfig.
			m_mBeanServer = mBeanServer;
			JMXUtil.registerMBean(this, m_objName,m_mBeanServer);
			// Cleared first so repeated registration does not pile up stale child names.
			m_childObjects.clear();
			Iterator keys = m_configs.keySet().iterator();
			while(keys.hasNext())
			{
				Object key = keys.next();
				Config nConfig = (Config) m_configs.get(key);
				ObjectName childObjName = JMXUtil.getObjectNameWithOrder(m_objName,nConfig.getElemName(),key.toString());
				// The child name comes from this name, the child's element name and its map key,
				// and is rebuilt under this config's domain.
				ObjectName objName = ObjectName.getInstance(m_objName.getDomain() + ":" + childObjName.getKeyPropertyListString());
				((Config) nConfig).setObjectName(objName);
				nConfig.register(m_mBeanServer);
				m_childObjects.add(objName);
			}
		}
		catch(Exception e)
		{
			throw new PelvibexException(e);
		}
		// Reached only when every registration above succeeded; on failure earlier MBeans stay
		// registered and the flag keeps its old value.
		registered=true;
	}

	/**
	 * Unregister itself from the MBean server
	 * And all the child MBeans also.
	 * @throws PelvibexException if can't be un-registered
	 */
	public void deRegister() throws PelvibexException
	{
		 if(m_mBeanServer==null)  return;
		try
		{
			JMXUtil.deregister(m_objName, m_mBeanServer);

			for(int i=0; i<m_childObjects.size(); i++)
			{
				ObjectName objId = (ObjectName) m_childObjects.get(i);
				// A child still in m_configs is deregistered recursively so its own children go
				// too; otherwise the MBean is removed by name alone.
				Config child = findChildConfig(objId);
				if(child != null)
				{
					child.deRegister();
				}
				else
				{
					m_mBeanServer.unregisterMBean(objId);
				}

			}
		}
		catch(Exception e)
		{
			throw new PelvibexException(e);
		}
		registered=false;
	}

	private Config findChildConfig(ObjectName objId)
	{
		// Linear scan comparing ObjectNames with equals; null when no child carries that name.
		Iterator it = m_configs.values().iterator();
		while(it.hasNext())
		{
			Config child = (Config) it.next();
			if(objId.equals(child.getObjectName()))
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * Get the actual value from the String value
	 */
	protected Object getParamValue(String value, String paramType)
	throws PelvibexException
	{
		Object result = null;

		try
		{
			// Type names are Java primitive names or fully qualified class names, as returned by
			// Class.getName; any other type yields null.
			if(paramType.equals("java.lang.String"))
			{
				// Whitespace-only input becomes the empty string; other strings are kept
				// untrimmed.
				if ( value.trim().length() != 0 )
				{
					//Add only non whiteSpace characters as parameters
					result = value;
				} else {
					result = "";
				}
			}
			else if(paramType.equals("boolean"))
			{
				// Boolean.valueOf gives false for anything but "true", ignoring case.
				result = Boolean.valueOf(value);
			}
			else if(paramType.equals("long"))
			{
				result = new Long(value);
			}
			else if(paramType.equals("float"))
			{
				result = new Float(value);
			}
			else if(paramType.equals("short"))
			{
				result = new Short(value);
			}
			else if(paramType.equals("int"))
			{
				result = new Integer(value);
			}
			else if(paramType.equals("byte"))
			{
				result = new Byte(value);
			}
			else if(paramType.equals("double"))
			{
				result = new Double(value);
			}
			else if(paramType.equals("javax.management.ObjectName"))
			{
				result = JMXUtil.getObjectName(value);
			}
		}
		catch(NumberFormatException nfe)
		{
			// Only number parse errors are wrapped here, with code ERR_GETTING_PARAM_VALUE.
			throw new PelvibexException("ERR_GETTING_PARAM_VALUE", "Could not retrieve value for paramType:: " + paramType + " paramValue:: " + value, nfe);
		}
		return result;
	}

	/**
	 * Maps primitive type names to their wrapper classes rather than primitive classes; other
	 * names go to Class.forName, whose ClassNotFoundException setParamValue rethrows wrapped.
	 */
	private Class toClass(String paramType) throws Exception {
		Class paramClass = null;
		if(paramType.equals("java.lang.String")) {
			paramClass = String.class;
		} else if(paramType.equals("boolean")) {
			paramClass = Boolean.class;
		} else if(paramType.equals("long")) {
			paramClass = Long.class;
		} else if(paramType.equals("float")) {
			paramClass = Float.class;
		} else if(paramType.equals("short")) {
			paramClass = Short.class;
		} else if(paramType.equals("int")) {
			paramClass = Integer.class;
		} else if(paramType.equals("byte")) {
			paramClass = Byte.class;
		} else if(paramType.equals("double")) {
			paramClass = Double.class;
		} else if(paramType.equals("javax.management.ObjectName")) {
			paramClass = ObjectName.class;
		} else {
			paramClass = Class.forName(paramType);
		}
		return paramClass;
	}
	private String findDefaultValue(String attrName)throws Exception
	{
		String className = getClass().getName();
		// Looks first in an element keyed by this class's name, then in the DEFAULT_VALUE field of
		// the matching attribute descriptor in a ModelMBeanInfo under the same key.
		Element config = (Element)ConfigManagerHelper.defaultValueMap.get(className);
		if(config!=null && config.hasAttribute(attrName))
		{
			return config.getAttribute(attrName);
		}
		else
		{
			ModelMBeanInfo info = (ModelMBeanInfo)ConfigManagerHelper.defaultMBeanValueMap.get(className);
			if(info!=null)
			{
				ModelMBeanAttributeInfo[] attrs = (ModelMBeanAttributeInfo[])info.getAttributes();
				for(int i=0;i<attrs.length;i++)
				{
					if(attrs[i].getName().equals(attrName))
					{
						Descriptor descr = attrs[i].getDescriptor();
						Object defValue = descr.getFieldValue(DescriptorConstants.DEFAULT_VALUE);
						String defValueStr = getValueAsString(defValue);
						if(defValueStr != null)
						{
							return defValueStr;
						}
					}
				}
			}
		}
		// Throwing when nothing is found sends addAttribute to its fallback of a fresh instance's
		// getter.
		throw new Exception("Dummy");
	}

	private IConfig cloneConfig() throws PelvibexException {
	    try {
	      // Object.clone makes a shallow copy, so the clone shares m_configs, m_childObjects and
	      // the parent references with the original.
	      return  (Config) super.clone();
	    } catch (CloneNotSupportedException cloneNotSupportedException) {
	      throw new PelvibexException(Config.class, ConfigErrorCodes.ERR_CLONE_NOT_SUPPORTED, cloneNotSupportedException);
	    }
	  }
}
