/*
 * Wraps one registered ISocketReadJob as a job-manager job for the poll-based read handler.
 * SocketReadHandlerImpl builds it with the socket's file descriptor, injects the read job and
 * itself, and queues it whenever the fd polls ready. Each run binds the read job to the running
 * thread and performs a read. It then asks the handler either to re-arm the fd or to drop the
 * socket.
 */
package pelvibex.jms.cm.cpollUnix2;

import pelvibex.jms.cm.CmErrorCodes;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.rm.def.ResourceManager;
import pelvibex.jms.rm.def.Resources;
import pelvibex.jms.tm.ExThread;

import java.net.Socket;

public class ClientReadJob implements PelvibexJob, CmErrorCodes
{
    private static final Resources resources = ResourceManager.getPackageResources(ClientReadJob.class);
    private static final boolean traceEnabled = false;
    /**
     * The handler sets this true each time the fd polls ready; optExecute clears it after a
     * successful read, so the next pass checks available() before reading.
     */
    public boolean m_firstExec = false;
    /**
     * The socket's file descriptor, which is also its index in the handler's clientReadJobs table.
     */
    int m_socketID;
    private ISocketReadJob readJob;
    private SocketReadHandlerImpl socketReadHandler;
    /**
     * Makes cancel reach readJob.cancel at most once, whether it is called from destroy or from
     * the handler's removeSocket.
     */
    private boolean active = true;

    /**
     * constructor
     */
    ClientReadJob(int socketID)
    {
        m_socketID = socketID;
    }

    /**
     * get Size of the Job in Bytes
     *
     * @return size
     */
    public int getSize()
    {
        return 0;
    }

    public void setReadJob(ISocketReadJob readJob)
    {
        this.readJob = readJob;

    }

    public void setSocketReadHandler(SocketReadHandlerImpl socketReadHandler)
    {
        this.socketReadHandler = socketReadHandler;

    }

    /**
     * checks dependencies and binds the read job to the current thread
     */

    public void create() throws PelvibexException
    {
        checkDependency();
        ExThread.setTls(readJob);
    }

    /**
     * Clears resources acquired during execution.
     */
    public void destroy() throws PelvibexException
    {
        cancel();
    }

    /**
     * execute peculiar tasks of this job.
     */
    public void execute()
            throws PelvibexException
    {
        simpleExecute();
    }

    public void simpleExecute()
            throws PelvibexException
    {
        // The read job is bound again on every run, since the running thread need not be the one
        // that called create.
        ExThread.setTls(readJob);
        // Only SUCCESS keeps the socket polled; TIMEOUT unregisters it here just as FAILURE does.
        if (readJob.execute() == ISocketReadJob.SUCCESS)
        {
            socketReadHandler.resetSocketAtIndex(this, m_socketID);
        } else
            socketReadHandler.removeSocket(readJob);
    }

    public void optExecute()
            throws PelvibexException
    {
        ExThread.setTls(readJob);
        if (m_firstExec)   //first read
        {
            int readState = readJob.execute();

            //when read returns success
            if (readState == ISocketReadJob.SUCCESS)
            {
                m_firstExec = false;
                // After a successful read the job queues itself again instead of re-arming, so it
                // drains data already buffered. TIMEOUT leaves the fd neither re-armed nor
                // removed.
                socketReadHandler.addJob(this);
            } else if (readState == ISocketReadJob.FAILURE)
                socketReadHandler.removeSocket(readJob);

            //when read times out, do nothing
        } else //not first read
        {
            boolean isSocketDataAvailable = false;

            try
            {
                // available() counts the bytes readable without blocking; any exception, such as
                // one from a closed socket, unregisters the socket.
                isSocketDataAvailable = readJob.getSocket()
                        .getInputStream()
                        .available() > 0;
            } catch (Exception e)
            {
                socketReadHandler.removeSocket(readJob);
                return;
            }

            // With nothing buffered, the fd goes back to the poller through resetSocketAtIndex,
            // which ends this chain of reads.
            if (isSocketDataAvailable)
            {
                int readState = readJob.execute();

                //when read returns success
                if (readState == ISocketReadJob.SUCCESS)
                {
                    m_firstExec = false;
                    socketReadHandler.addJob(this);
                } else if (readState == ISocketReadJob.FAILURE)
                    socketReadHandler.removeSocket(readJob);
            }//when no data is available, hand the socket back to the selecter
            else
                socketReadHandler.resetSocketAtIndex(this, m_socketID);
        }
    }

    /**
     * cancel the job
     */

    public void cancel()
    {
        if (!active)
            return;

        ExThread.setTls(readJob);
        readJob.cancel();

        active = false;
    }

    /**
     * Checks if all dependencies have been satisfied
     */
    protected void checkDependency()
            throws PelvibexException
    {
        // create fails with DEPENDENCY_NOT_FOUND unless both setters ran first.
        if (readJob == null)
        {
            throw new PelvibexException(ClientReadJob.class, "DEPENDENCY_NOT_FOUND", "ClientReadJob.checkDependency.toBeFilled0");
        }

        if (socketReadHandler == null)
        {
            throw new PelvibexException(ClientReadJob.class, "DEPENDENCY_NOT_FOUND", "ClientReadJob.checkDependency.toBeFilled1");
        }
    }

    Socket getSocket()
    {
        return readJob.getSocket();
    }
}
