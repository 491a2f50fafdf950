/*
 * Stores typed message properties by name, keeping each value as a byte array tagged with a
 * numeric type code inside a PropertyObject. The setters check the name and reject names starting
 * with the reserved prefix in any letter case. They then encode the value through Converter or the
 * configured string encoding and put it in the map. The getters look up the PropertyObject and
 * decode it, widening smaller integer types or parsing string properties where the requested type
 * allows, and throwing otherwise. Object properties go through _checkObjectType, objectToBytes and
 * _createObject, with Java serialization for values that fit no other code.
 */
package pelvibex.jms.util.msg;

import pelvibex.jms.common.FMQI18Nutil;
import pelvibex.jms.util.Converter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;

// property type codes: 0 byte, 1 short, 2 int, 3 float, 4 double, 5 long,
// 6 byte[], 7 string, 8 boolean, 9 null, 10 char, 11 serializable
public class MessagePropertyHandler implements IMessagePropertyHandler
{
	/**
	 * Maps each property name to its PropertyObject; it starts empty and is replaced by a fresh
	 * map on the first put (see ensureMap).
	 */
	private HashMap properties  	 			    = new HashMap();

	// set once a fresh map has been created on the first put
	private boolean mapCreated  				    = false;
	/**
	 * Charset used to convert string properties to and from bytes; if the JVM rejects it, each
	 * conversion falls back to the platform default charset and prints a warning.
	 */
	protected String m_strEncodingFormat = "UTF-8";
	/**
	 * When false, setStringProperty rejects strings longer than 65535 characters.
	 */
	protected boolean m_blargeUTFSupported = true;

    /**
     * Returns null for a null name or a null map, so every caller treats both like an absent
     * property.
     */
    private  PropertyObject getPropertyObject(String name)
    {
        if ((name == null) || (properties == null))
            return null;
        return (PropertyObject)properties.get(name);
    }


	/**
	 * An absent property yields false instead of an exception. String properties parse with
	 * Boolean.valueOf, so "TRUE" gives true and "yes" gives false; a null string falls through to
	 * the default branch and throws.
	 */
	public boolean	getBooleanProperty(String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);

		if (property==null)
			return false;

		switch (property.type)
		{
			case 8:
					return property.toBool();
			case 7:
					String strPropVal=property.toString();
					if(strPropVal != null)
						return Boolean.valueOf(strPropVal).booleanValue();
			default :
					throw new MessagePropertyException("Invalid property conversion attempted");
		}


	}

	/**
	 * Unlike getBooleanProperty, an absent property throws NumberFormatException. Only byte and
	 * string properties convert; a string such as "200" makes Byte.parseByte throw
	 * NumberFormatException because it exceeds the byte range.
	 */
	public byte	getByteProperty(String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);
		if(property == null)
		{
			throw new java.lang.NumberFormatException("PROPERTY_NOT_FOUND");
		}


		switch (property.type)
		{
			case 7:
					String strPropVal=property.toString();
					if(strPropVal != null)
						return Byte.parseByte(strPropVal);
					throw new MessagePropertyException("Invalid property conversion attempted");

			case 0:
					return property.toByte();
			default :
					throw new MessagePropertyException("Invalid property conversion attempted");
		}
	}

	/**
	 * Accepts short, byte (widened) and string properties; e.g. a byte property holding -3 returns
	 * (short) -3.
	 */
	public short getShortProperty(String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);
		if(property == null)
			throw new java.lang.NumberFormatException("PROPERTY_NOT_FOUND");


		switch (property.type)
		{
			case 7:
					String strPropVal=property.toString();
					if(strPropVal != null)
						return Short.parseShort(strPropVal);
					throw new MessagePropertyException("Invalid property conversion attempted");

			case 1:
					return property.toShort();
			case 0:
					return ((short)property.toByte());
			default :
					throw new MessagePropertyException("Invalid property conversion attempted");
		}
	}

	/**
	 * Widens byte and short properties and parses string ones; e.g. a string property "42" returns
	 * 42, while "4.2" makes Integer.parseInt throw NumberFormatException. Float, double, long and
	 * boolean properties throw MessagePropertyException.
	 */
	public int getIntProperty(String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);
		if(property == null)
			throw new java.lang.NumberFormatException("PROPERTY_NOT_FOUND");


		switch (property.type)
		{
			case 7:
					String strPropVal=property.toString();
					if(strPropVal != null)
						return Integer.parseInt(strPropVal);
					throw new MessagePropertyException("Invalid property conversion attempted");

			case 2:
					return property.toInt();
			case 0:
					return ((int)property.toByte());
			case 1:
					return ((int)property.toShort());
			default :
					throw new MessagePropertyException("Invalid property conversion attempted");
		}
	}

	/**
	 * Accepts every integral type plus strings, widening byte, short and int; e.g. an int property
	 * 7 returns 7L.
	 */
	public long	getLongProperty(String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);
		if(property == null)
			throw new java.lang.NumberFormatException("PROPERTY_NOT_FOUND");


		switch (property.type)
		{
			case 7:
					String strPropVal=property.toString();
					if(strPropVal != null)
						return Long.parseLong(strPropVal);
					throw new MessagePropertyException("Invalid property conversion attempted");

			case 5:
					return property.toLong();
			case 0:
					return ((long)property.toByte());
			case 1:
					return ((long)property.toShort());
			case 2:
					return ((long)property.toInt());

			default :
					throw new MessagePropertyException("Invalid property conversion attempted");
		}
	}

	/**
	 * Here an absent property throws NullPointerException, not the NumberFormatException of the
	 * integral getters. Only float and string properties convert.
	 */
	public float getFloatProperty(String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);
		if(property == null)
			throw new java.lang.NullPointerException("PROPERTY_NOT_FOUND");


		switch (property.type)
		{
			case 7:
					String strPropVal=property.toString();
					if(strPropVal != null)
						return new Float(strPropVal).floatValue();
					throw new MessagePropertyException("Invalid property conversion attempted");

			case 3:
					return property.toFloat();

			default :
					throw new MessagePropertyException("Invalid property conversion attempted");
		}
	}

	/**
	 * Widens float properties to double and parses strings through the Double constructor; an
	 * absent property throws NullPointerException.
	 */
	public double getDoubleProperty(String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);
		if(property == null)
			throw new java.lang.NullPointerException("PROPERTY_NOT_FOUND");


		switch (property.type)
		{
			case 7:
					String strPropVal=property.toString();
					if(strPropVal != null)
						return new Double(strPropVal).doubleValue();
					throw new MessagePropertyException("Invalid property conversion attempted");

			case 4:
					return property.toDouble();
			case 3:
					return property.toFloat();

			default :
					throw new MessagePropertyException("Invalid property conversion attempted");
		}
	}



	/**
	 * An absent property returns null. String bytes are decoded with m_strEncodingFormat; numeric
	 * and boolean properties are rendered by string concatenation, e.g. a boolean true becomes
	 * "true". Char, byte-array, null and serialized codes reach the default branch and throw.
	 */
	public String getStringProperty(String name) throws MessagePropertyException
    {
		PropertyObject property = getPropertyObject(name);

		if(property == null)
			return null;


		switch (property.type)
		{
			case 7:
					try
					{
						return new String(property.value, m_strEncodingFormat);
					}
					catch (UnsupportedEncodingException e)
					{
						System.err.println("Warn :: Unable to create String with encoding " +
											m_strEncodingFormat + " :: " + e.getMessage());
						return new String(property.value);
					}
			case 8:
					return ""+property.toBool();
			case 1:
					return ""+property.toShort();
			case 0:
					return ""+property.toByte();
			case 2:
					return ""+property.toInt();
			case 5:
					return ""+property.toLong();
			case 3:
					return ""+property.toFloat();
			case 4:
					return ""+property.toDouble();
			default :
					throw new MessagePropertyException("Invalid property conversion attempted");

		}
	}

	/**
	 * Rebuilds a boxed object from the stored bytes with no class loader, so serialized values
	 * resolve through the default ObjectInputStream lookup. Any exception from decoding becomes
	 * MessagePropertyException, while a serialized value that cannot be read comes back as null
	 * from _createObject.
	 */
	public Object	getObjectProperty(java.lang.String name) throws MessagePropertyException
	{
		PropertyObject property = getPropertyObject(name);

		if (property == null)
			return null;

		try
		{
			return _createObject (property.value, property.type, null);
		}
		catch (Exception e)
		{
			throw new MessagePropertyException(MessagePropertyHandler.class, "INVALID_PROPERTY_CONVERSION");
		}
    }

	/**
	 * Returns the stored type code, or -1 when the name is absent; unlike the getters it passes
	 * the name straight to the map.
	 */
	public byte getPropertyType(java.lang.String name)
	{
		if (properties != null)
		{
			PropertyObject property = (PropertyObject)properties.get(name);
			if (property != null)
				return (property.getType());
		}
		return -1;
	}

	public Keys getPropertyNames() throws MessagePropertyException
	{

            // Names come from the map's key set, so their order follows HashMap iteration, not
            // insertion order.
            return new Keys(properties.keySet());

	}


	/**
	 * Each setter follows the same order: reject a null or empty name with
	 * IllegalArgumentException, reject names starting with the reserved prefix regardless of case
	 * (e.g. "JMS_PELVIBEX_x"), then encode into a fixed-size array and store it under the type
	 * code. Storing replaces any earlier property of the same name, whatever its type.
	 */
	public void setBooleanProperty(String name, boolean value) throws MessagePropertyException
	{


		if ((name == null) || (name.equals("")))
 		{
			throw new IllegalArgumentException("Failed to set the property, either name is null or is an empty string");
 		}


		if (name.toLowerCase().startsWith("jms_pelvibex"))
		{
			throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                            "PelvibexMessage.setBooleanProperty.toBeFilled5");
		}
		// One byte holds the boolean; code 8 is what getBooleanProperty and getStringProperty
		// switch on.
		byte[] value1 = new byte[1];
		Converter.booleanToBytes( value, value1, 0 );
		putProperty(name, new PropertyObject((byte) 8, value1));
    }
    /**
     * Rejects a null name or object, makes sure the map exists, then puts; a duplicate name
     * replaces the old entry.
     */
    private void putProperty(String name, PropertyObject po) throws MessagePropertyException
    {

        if ((name == null) || (po == null) )
                throw new MessagePropertyException(MessagePropertyHandler.class, "INVALID_ARGUMENTS");
        ensureMap();
        properties.put(name, po);

    }

	/**
	 * Only the first call swaps in a new HashMap and sets mapCreated; clearProperties empties the
	 * map without resetting the flag, so later puts keep using the same map.
	 */
	private void ensureMap()
    {
            if (mapCreated)
                    return;
            properties = new HashMap();
			mapCreated = true;
    }


    public void setByteProperty(String name, byte value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    throw new IllegalArgumentException("Failed to set the property, either name is null or is an empty string");
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {
                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                            "PelvibexMessage.setByteProperty.toBeFilled6");
            }
            byte[] value1 = new byte[1];
		Converter.byteToBytes( value, value1, 0 );
            // Stored as a single byte under code 0.
            putProperty(name, new PropertyObject((byte) 0, value1));

    }

    public void setShortProperty(String name, short value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    // Short and int setters take their message text from FMQI18Nutil instead of
                    // the literal text the other setters use.
                    throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(MessagePropertyHandler.class,

                    "PelvibexMessage.FailedToSetPropertyAsNameIsNullOrEmptyString"));
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {
                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                            "PelvibexMessage.setShortProperty.toBeFilled7");
            }
            // Two bytes under code 1; int and float use four, long and double eight.
            byte[] value1 = new byte[2];
		Converter.shortToBytes( value, value1, 0 );
            putProperty(name, new PropertyObject((byte) 1, value1));

    }

    public void setIntProperty(String name, int value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    throw new IllegalArgumentException(FMQI18Nutil.getL10NMsg(MessagePropertyHandler.class,

                    "PelvibexMessage.FailedToSetPropertyAsNameIsNullOrEmptyString"));
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {
                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                        "PelvibexMessage.setIntProperty.toBeFilled8");
            }
            byte[] value1 = new byte[4];
		Converter.intToBytes( value, value1, 0 );
            putProperty(name, new PropertyObject((byte) 2, value1));

    }

    public void setLongProperty(String name, long value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    throw new IllegalArgumentException("Failed to set the property, either name is null or is an empty string");
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {
                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                            "PelvibexMessage.setLongProperty.toBeFilled9");
            }
            byte[] value1 = new byte[8];
		Converter.longToBytes( value, value1, 0 );
            putProperty(name, new PropertyObject((byte) 5, value1));

    }

    public void setFloatProperty(String name, float value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    throw new IllegalArgumentException("Failed to set the property, either name is null or is an empty string");
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {
                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                        "PelvibexMessage.setFloatProperty.toBeFilled10");
            }
            byte[] value1 = new byte[4];
		Converter.floatToBytes( value, value1, 0 );
            putProperty(name, new PropertyObject((byte) 3, value1));

    }

    public void setDoubleProperty(String name, double value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    throw new IllegalArgumentException("Failed to set the property, either name is null or is an empty string");
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {
                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                            "PelvibexMessage.setDoubleProperty.toBeFilled11");
            }
            byte[] value1 = new byte[8];
		Converter.doubleToBytes( value, value1, 0 );
            putProperty(name, new PropertyObject((byte) 4, value1));

    }

    /**
     * Besides the shared name checks, rejects null values and, when large strings are disabled,
     * values over 65535 characters.
     */
    public void setStringProperty(String name, String value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    throw new IllegalArgumentException("Failed to set the property, either name is null or is an empty string");
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {
                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                            "PelvibexMessage.setStringProperty.toBeFilled12");

            }
        	if (value == null) {
			throw new MessagePropertyException(MessagePropertyHandler.class,
										  "PelvibexMessage.SettingANullValueIsNotAllowed");
        	}

			// The limit counts UTF-16 chars, not encoded bytes, so under UTF-8 a 40000-character
			// string of three-byte characters passes although its encoded form is 120000 bytes.
			int length = value.length();
	        if(!m_blargeUTFSupported && ( length > 65535)){
				throw new MessagePropertyException(MessagePropertyHandler.class,
												  "MESSAGE_WRITE_ERROR",
												  "PelvibexMessage.FailedToWritePropertyToUnderlyingMessage",
												  new Integer(length));
	        }

			byte[] byteValue = null;
			try
			{
				// Encodes with the configured charset, matching the decoding in getStringProperty
				// and _createObject.
				byteValue = value.getBytes(m_strEncodingFormat);
			}
			catch (UnsupportedEncodingException e)
			{
				System.err.println("Warn :: Unable to get byte array from String with encoding "+
									m_strEncodingFormat + " :: " + e.getMessage());
				byteValue = value.getBytes();
			}
            putProperty(name, new PropertyObject((byte) 7, byteValue));

    }

    /**
     * Classifies the value with _checkObjectType; a type outside 0 to 11, which covers the -1
     * given for non-serializable objects, is rejected. A null value is accepted and stored with
     * code 9 and an empty array.
     */
    public void setObjectProperty(String name, Object value) throws MessagePropertyException
    {


            if ((name == null) || (name.equals("")))
            {
                    throw new IllegalArgumentException("Failed to set the property, either name is null or is an empty string");
            }


            if (name.toLowerCase().startsWith("jms_pelvibex"))
            {

                    throw new MessagePropertyException(MessagePropertyHandler.class, "SET_PROPERTY_FAILURE",
                            "PelvibexMessage.setObjectProperty.toBeFilled13");
            }

            byte type = _checkObjectType(value);
            if(type < 0 || type > 11)
                    throw new MessagePropertyException("Invalid Arguments supplied to JMS method invocation");

            byte[] byteRep = null;
            try {
                // Serialization failures arrive from objectToBytes as UTFDataFormatException and
                // are rethrown here as a set-property failure.
                byteRep = objectToBytes(value, type);
            } catch (UTFDataFormatException e) {
                throw new MessagePropertyException(MessagePropertyHandler.class,
                                                          "SET_PROPERTY_FAILURE");
            }

			PropertyObject p = new PropertyObject(type, byteRep);
		    // Stores directly instead of through putProperty, so ensureMap must run first here
		    // too.
		    ensureMap();
			properties.put(name, p);

    }

	/**
	 * Encodes by type code, casting the value to the class _checkObjectType matched; a value whose
	 * class does not fit the code throws ClassCastException, and unknown codes return null.
	 */
	protected byte[] objectToBytes(Object value, byte type) throws UTFDataFormatException{

		switch(type){
		case 9:
			return new byte[0];

		case 8:
			byte[] bvalue = new byte[1];
			Converter.booleanToBytes(((Boolean)value).booleanValue(), bvalue, 0);
			return bvalue;

		case 0:
			bvalue = new byte[1];
			Converter.byteToBytes(((Byte)value).byteValue(), bvalue, 0);
			return bvalue;

		case 1:
			bvalue = new byte[2];
			Converter.shortToBytes(((Short)value).shortValue(), bvalue, 0);
			return bvalue;

		case 2:
			bvalue = new byte[4];
			Converter.intToBytes(((Integer)value).intValue(), bvalue, 0);
			return bvalue;

		case 5:
			bvalue = new byte[8];
			Converter.longToBytes(((Long)value).longValue(), bvalue, 0);
			return bvalue;

		case 3:
			bvalue = new byte[4];
			Converter.floatToBytes(((Float)value).floatValue(), bvalue, 0);
			return bvalue;

		case 4:
			bvalue = new byte[8];
			Converter.doubleToBytes(((Double)value).doubleValue(), bvalue, 0);
			return bvalue;

		case 10:
			bvalue = new byte[2];
			Converter.charToBytes(((Character)value).charValue(), bvalue, 0);
			return bvalue;

	        case 6:
			return (byte[])value;

        case 7:
			try
			{
				bvalue = ((String)value).getBytes(m_strEncodingFormat);
			}
			catch (Exception e)
			{
				System.err.println("Warn :: Unable to get byte array from String with encoding "+
									m_strEncodingFormat + " :: " + e.getMessage());
				bvalue = ((String)value).getBytes();
			}
			return bvalue;

		// Writes the object with standard Java serialization into memory; an IOException, such as
		// NotSerializableException from a non-serializable field, is rethrown as
		// UTFDataFormatException with the same message.
		case 11:
			ByteArrayOutputStream  byteOutputStream = null;
			ObjectOutputStream os = null;
			try {
				byteOutputStream = new ByteArrayOutputStream();
				os = new ObjectOutputStream(byteOutputStream);
				os.writeObject(value);
				bvalue = byteOutputStream.toByteArray();
				return bvalue;
			} catch (IOException e) {
				throw new UTFDataFormatException(e.getMessage());
			}
		default:
			return null;
		}
	}

    /**
     * Compares the exact runtime class with the BasicClassTypes constants in a fixed order, so
     * code 11 applies only when no constant matches and the object is Serializable; null maps to 9
     * and anything else to -1.
     */
    protected byte _checkObjectType(Object o)
    {
            if (o == null) return 9;
            Class clazz = o.getClass();
            if (clazz == BasicClassTypes.BYTE_TYPE) return 0;
            if (clazz == BasicClassTypes.SHORT_TYPE) return 1;
            if (clazz == BasicClassTypes.INT_TYPE) return 2;
            if (clazz == BasicClassTypes.FLOAT_TYPE) return 3;
            if (clazz == BasicClassTypes.DOUBLE_TYPE) return 4;
            if (clazz == BasicClassTypes.LONG_TYPE) return 5;
            if (clazz == BasicClassTypes.BYTE_ARRAY_TYPE) return 6;
            if (clazz == BasicClassTypes.STRING_TYPE) return 7;
            if (clazz == BasicClassTypes.BOOL_TYPE) return 8;
            if (clazz == BasicClassTypes.CHAR_TYPE) return 10;
            if (o instanceof java.io.Serializable) return 11;
            return -1; //not serializable
    }

    /**
     * Reverses objectToBytes, decoding by type code through Converter or the configured charset.
     * Code 9 and unknown codes give null, code 6 returns the stored array itself, and code 11
     * deserializes, returning null instead of throwing when the class cannot be found or the
     * stream cannot be read.
     */
    protected Object _createObject (byte[] value, byte type, ClassLoader clazzLoader) throws MessagePropertyException
    {
            ObjectInputStream is = null;
            switch(type)
            {
            case 8:
                    return new Boolean(Converter.bytesToBoolean(value, 0));
            case 0:
                    return new Byte(Converter.bytesToByte(value, 0));
            case 1:
                    return new Short(Converter.bytesToShort(value, 0));
            case 2:
                        return new Integer(Converter.bytesToInt(value, 0));
            case 3:
                        return new Float(Converter.bytesToFloat(value, 0));
            case 4:
                        return new Double(Converter.bytesToDouble(value, 0));
            case 5:
                        return new Long(Converter.bytesToLong(value, 0));
            case 10:
                        return new Character(Converter.bytesToChar(value, 0));
            case 7:
                        try
                        {
                                return new String(value, m_strEncodingFormat);
                        }
                        catch (UnsupportedEncodingException e)
                        {
                                System.err.println("Warn :: Unable to create String with encoding "
                                                    + m_strEncodingFormat + " :: " + e.getMessage());
                                return new String(value);
                        }
            case 9:
                    return null;
            case 6:
                    return value;
            case 11:
                    try{
                            Object o;
                            ByteArrayInputStream bais = new ByteArrayInputStream(value);

				// A null loader keeps the stream's default class resolution; otherwise classes are
				// looked up in the given loader.
				if(clazzLoader == null)
					 is = new ObjectInputStream(bais);
				else
					 is =  new ObjectInputStreamWithClassLoader(bais, clazzLoader);
				o = is.readObject();
				return o;
                    } catch(ClassNotFoundException e){
                            return null;
                    } catch (IOException e) {
                            return null;
                    }
            }
            return null;
    }
    /**
     * ObjectInputStream that resolves every class in the stream through one supplied loader.
     */
    private static class ObjectInputStreamWithClassLoader
                    extends ObjectInputStream {
            ClassLoader m_classloader;

            ObjectInputStreamWithClassLoader(InputStream in, ClassLoader classloader)
                    throws IOException, StreamCorruptedException{
                    super(in);
                    m_classloader = classloader;
            }

            protected Class resolveClass(ObjectStreamClass v)
                    throws IOException, ClassNotFoundException {
				// Passing false loads the class without running its static initializers.
				return Class.forName(v.getName(), false, m_classloader);
            }
    }

/**
 * Removes all properties but keeps the map and the mapCreated flag.
 */
public void clearProperties() throws MessagePropertyException
{
	if (properties == null)
		return;
    properties.clear();
}

/**
 * Returns false for a null name or an empty map before consulting containsKey.
 */
public boolean propertyExists(java.lang.String name)
{
	if (name == null || properties == null || properties.size() == 0)
		return false;
	return (properties.containsKey(name));
}

/**
 * Enumeration with no elements: hasMoreElements is always false and nextElement returns null
 * instead of throwing.
 */
class EmptyPropertyEnumeration implements Enumeration
{
	public boolean hasMoreElements()
	{
		return false;
	}
	public Object nextElement()
	{
		return null;
	}
}


}
