package pelvibex.jms.util.locks;

import EDU.oswego.cs.dl.util.concurrent.Sync;

/**
 * Supplies separate Sync objects to acquire for reading and for writing.
 */
public interface ReadWriteLock {

	/** Lock used while reading */
	Sync readLock();

	/** Lock used while writing */
	Sync writeLock();

}
