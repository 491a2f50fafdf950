package pelvibex.jms.util.locks;

public interface ReadWriteLock {

	/** Lock used while reading */
	Sync readLock();

	/** Lock used while writing */
	Sync writeLock();

}
