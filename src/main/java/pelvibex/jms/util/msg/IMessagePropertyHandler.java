/*
 * Declares a store of named values in a message: typed setters put a value under a name, and typed
 * getters read it back as that type. The object methods get or set a value of any type,
 * getPropertyNames lists the stored names as a Keys, and clearProperties empties the store. Each
 * method but propertyExists declares Exception, so callers must handle failures on every read,
 * write or clear.
 */
package pelvibex.jms.util.msg;

/**
 * This is the interface for a property store. A property is a name value pair.
 * The message property manager manages the properties in a message.
 */
public interface IMessagePropertyHandler {
	public boolean getBooleanProperty(String name) throws Exception;

	public byte getByteProperty(String name) throws Exception;

	public short getShortProperty(String name) throws Exception;

	public int getIntProperty(String name) throws Exception;

	public long getLongProperty(String name) throws Exception;

	public float getFloatProperty(String name) throws Exception;

	public double getDoubleProperty(String name) throws Exception;

	public String getStringProperty(String name) throws Exception;

	/**
	 * Unlike the typed getters, this one returns the stored value with no conversion to a
	 * primitive.
	 */
	public Object getObjectProperty(String name) throws Exception;

	public Keys getPropertyNames() throws Exception;

	public void setBooleanProperty(String name, boolean value) throws Exception;

	public void setByteProperty(String name, byte value) throws Exception;

	public void setShortProperty(String name, short value) throws Exception;

	public void setIntProperty(String name, int value) throws Exception;

	public void setLongProperty(String name, long value) throws Exception;

	public void setFloatProperty(String name, float value) throws Exception;

	public void setDoubleProperty(String name, double value) throws Exception;

	public void setStringProperty(String name, String value) throws Exception;

	public void setObjectProperty(String name, Object value) throws Exception;

	public void clearProperties() throws Exception;

	/**
	 * This is the only method that throws no checked exception, so it can test a name before a
	 * typed get.
	 */
	public boolean propertyExists(String name);
}
