/*
 * Holds one property as a type code plus its encoded bytes, and decodes those bytes back into
 * values through Converter for the handler's getters.
 */
package pelvibex.jms.util.msg;

import pelvibex.jms.util.Converter;

import java.io.UnsupportedEncodingException;

// used to store property values in byte[]
class PropertyObject implements Cloneable, java.io.Serializable
{
	// type codes: 0 byte, 1 short, 2 int, 3 float, 4 double, 5 long, 7 string, 8 boolean
	byte type   = 0;
	byte value[] = null;

	PropertyObject(byte type, byte[] value) 
	{
		this.type = type;
		this.value= value;
	}
	
	
   /**
    * Deep copy: the clone gets its own copy of the value array, so changes to one do not reach the
    * other.
    */
   public Object clone() throws CloneNotSupportedException
   {
	   PropertyObject msg = (PropertyObject) super.clone();
	   msg.type = type;
       msg.value = new byte[value.length];
       System.arraycopy(value, 0, msg.value, 0, value.length);
	   return msg;
   }


	//default is the UTF-8 format
	public String toString()
	{
		// Always decodes as UTF-8, not with the handler's configured encoding; the handler's
		// string-parsing branches go through this method.
		return toString("UTF-8");
	}

	/**
	 * Renders by type code, decoding strings with the given charset; codes with no branch, such as
	 * char or serialized values, give "NA", and any decoding exception gives null.
	 */
	public String toString(String charsetName)
	{

		try
		{
			if(type==8)
			{
				return ""+toBool();
			}
			else if(type==7)
			{
				try
				{
					return new String(value, charsetName);
				}
				catch (UnsupportedEncodingException e)
				{
					System.err.println("Warn :: Unable to create String with encoding " + charsetName + " :: " + e.getMessage());
					return new String(value);
				}
			}
			else if(type==2)
			{
				return ""+toInt();
			}
			else if(type==0)
			{
				return ""+toByte();
			}
			else if(type==5)
			{
				return ""+toLong();
			}
			else if(type==4)
			{
				return ""+toDouble();
			}
			else if(type==1)
			{
				return ""+toShort();
			}
			else if(type==3)
			{
				return ""+toFloat();
			}
			else
				return "NA";

		}
		catch (Exception e)
		{
			return null;
		}
	}

	byte getType(){ return type; }
	// value[] + byte
	int getSize()
	{
		int size = 1; 
		if (value != null) 
			size+=value.length;
		return size;
	}

	
	boolean toBool()
	{
		return Converter.bytesToBoolean(value, 0);
	}
	byte toByte()	
	{
		return value[0];
	}
	short toShort()
	{
		return Converter.bytesToShort(value, 0);
	}
	int toInt()
	{
		return Converter.bytesToInt(value, 0);
	}
	long toLong()
	{
		return Converter.bytesToLong(value, 0);
	}
	float toFloat()
	{
		return Converter.bytesToFloat(value, 0);
	}
	double toDouble()
	{
		return Converter.bytesToDouble(value, 0);
	}

}
