package pelvibex.jms.util;

import pelvibex.jms.common.PelvibexException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Implementations must read in fromStream exactly the fields, in the order and for the version
 * that toStream wrote.
 */
public interface ISerializable
{
    /**
     * Serialize data
     * @param	out	output stream to serialize to
     */
    public void toStream(DataOutput out, int nVersion) throws IOException, PelvibexException;

    /**
     * Deserialize data
     * @param	in	input stream to deserialize from
     */
    public void fromStream(DataInput in, int nVersion) throws IOException, PelvibexException;
}
