package pelvibex.jms.services.msg.compression;

import pelvibex.jms.common.PelvibexException;

/**
 * Interface for providing compression capabilities to a component
 * that may require it.
 *
 */
public interface ICompressionManager {
	/**
	 * Compresses the whole array in one call and returns the complete compressed form.
	 */
	public byte[] compress(byte[] uncompressed) throws PelvibexException;

	public byte[] decompress(byte[] compressed) throws PelvibexException;

	public int getCompressionLevel();

	public void setCompressionLevel(int level);

	public int getCompressionStrategy();

	public void setCompressionStrategy(int strategy);

	/**
	 * Percentage of bytes saved, as computed by the most recent compress or decompress call.
	 */
	public float getCompressionRatio();

	public void close() throws PelvibexException;
}
