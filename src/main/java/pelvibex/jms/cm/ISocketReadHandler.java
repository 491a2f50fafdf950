/*
 * Contract for registering and unregistering socket read jobs with a handler; both calls may throw
 * PelvibexException.
 */
package pelvibex.jms.cm;

import pelvibex.jms.common.PelvibexException;

public interface ISocketReadHandler
{
    public void addSocket(ISocketReadJob socketReaderJob) throws PelvibexException;

    public void removeSocket(ISocketReadJob socketReaderJob) throws PelvibexException;
}
