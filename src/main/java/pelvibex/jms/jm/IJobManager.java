/*
 * Accepts jobs for running, adding this to the thread-consumer contract.
 */
package pelvibex.jms.jm;

import pelvibex.jms.tm.IThreadConsumer;

public interface IJobManager extends IThreadConsumer
{
	public abstract void addJob(PelvibexJob job);
}
