package pelvibex.jms.util.msg;

/*
 * BasicClassTypes defines the various types that the MessagePropertyManager can
 * have. Each Basic Property found is set with either of the types as declared
 * below..
 *
 */
public interface BasicClassTypes
{
    final public static byte ByteIndex = 0;  //byte
    final public static byte ShortIndex = 1;
    final public static byte IntIndex = 2;
    final public static byte FloatIndex = 3;
    final public static byte DoubleIndex = 4;
    final public static byte LongIndex = 5;
    final public static byte ByteArrayIndex = 6;
    final public static byte StringIndex = 7;
    final public static byte BoolIndex = 8;
    final public static byte NullObjIndex = 9;
    final public static byte CharIndex = 10;//not supported in JMS 1.1
    final public static byte AnySerializableIndex = 11;
    /**
     * Invalid equals maxPropertyType + 1, so it lies outside the valid range and can size a table
     * indexed by type.
     */
    final public static byte Invalid = 12; //This should ALWAYS be the last index
    final public static byte minPropertyType = ByteIndex;
    /**
     * Valid type codes run from 0 to 11 inclusive.
     */
    final public static byte maxPropertyType = AnySerializableIndex;

    /**
     * Wrapper classes rather than primitive types, so they match boxed property values.
     */
    final public static Class BYTE_TYPE = Byte.class;
    final public static Class SHORT_TYPE = Short.class;
    final public static Class INT_TYPE = Integer.class;
    final public static Class FLOAT_TYPE = Float.class;
    final public static Class DOUBLE_TYPE = Double.class;
    final public static Class LONG_TYPE = Long.class;
    /**
     * Array length does not matter; every byte array has the same class.
     */
    final public static Class BYTE_ARRAY_TYPE = (new byte[1]).getClass();
    final public static Class STRING_TYPE = String.class;
    final public static Class BOOL_TYPE = Boolean.class;
    final public static Class CHAR_TYPE = Character.class;
}
