/*
 * Builds a job manager from a class name by reflection.
 */
package pelvibex.jms.jm;

import pelvibex.jms.common.PelvibexException;

public class JobManagerHome implements JmErrorCodes
{
	public JobManagerHome()
	{
	}

	public IJobManager createJobManager(String className)
												throws PelvibexException
	{
		try
		{
		// A missing class, a failed no-argument construction or a class that does not implement
		// IJobManager all become ERR_INVALID_CLASSNAME_ERROR.
		return (IJobManager) Class.forName(className).newInstance();
		}catch(Exception e)
		{
			throw new PelvibexException(ERR_INVALID_CLASSNAME_ERROR, "Invalid className for " +
						  "creating JobManager: " + className, e);
		}

	}
}
