/*
 * Wraps one client socket's ISocketReadJob as a PelvibexJob that SocketReadHandlerImpl builds in
 * addSocket and queues on the job manager when the selecter reports the socket's slot ready. It
 * keeps the socket's fd (m_socketID) and selecter slot (m_socketIndex). The execute method either
 * runs the read job and, based on its return code, requeues itself or removes the socket, or asks
 * the handler to re-arm the slot. setLogger, setSocketReadJob and setSocketReadHandler must all
 * run before create, execute or cancel, because those dereference the fields unchecked. Each of
 * these three methods hands the read job to ExThread.setTls first.
 */
package pelvibex.jms.cm.cselect5;

import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.ExThread;

import java.net.Socket;

class ClientReadJob implements PelvibexJob
{

    /**
     * True means run the read job at once without probing the stream. The handler sets it when
     * select reports the slot ready; it is cleared when the job requeues itself, so that later run
     * first checks available().
     */
    public boolean m_firstExec = false;
    int m_socketID;
    int m_socketIndex;
    IPelvibexLoggerFactory logger;
    /**
     * Makes cancel act only once; later calls, such as the one removeSocket makes after destroy
     * has already cancelled, return immediately.
     */
    private boolean active = true;
    private ISocketReadJob socketReadJob;
    private SocketReadHandlerImpl socketReadHandler;

    IPelvibexLogger loggerConnectionManager;

    public int getSize()
    {
        return 0;
    }


    ClientReadJob(int socketIndex, int socketID)
    {

        m_socketID = socketID;
        m_socketIndex = socketIndex;
    }

    public void setSocketReadJob(ISocketReadJob socketReadJob) {
        this.socketReadJob = socketReadJob;
    }

    public void setSocketReadHandler(SocketReadHandlerImpl socketReadHandler) {
        this.socketReadHandler = socketReadHandler;
    }

    /**
     * Must be called before any failing path, since every catch block logs through
     * loggerConnectionManager.
     */
    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException {
        this.logger = logger;
        loggerConnectionManager = this.logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
    }

    public void create() throws PelvibexException {
        ExThread.setTls(this.socketReadJob);        
    }

    /**
     * cancel runs before closeSocket, so the cancel that the handler's removeSocket issues is a
     * no-op; the references are then dropped.
     */
    public void destroy() throws PelvibexException{
        cancel();
        closeSocket();
        socketReadJob = null;
        socketReadHandler = null;
    }
    /**
     * Only return codes 0 and 2 are acted on: 0 requeues this job with m_firstExec false, and 2
     * deregisters the socket through the handler.
     */
    public void execute() throws PelvibexException
    {
        ExThread.setTls(socketReadJob);
        if (m_firstExec)
        {
            int rVal = this.socketReadJob.execute();

            // 0: schedule the job again, 2: the connection is gone
            if (rVal == 0)
            {
                m_firstExec = false;
                socketReadHandler.addJob(this);
            } else if (rVal == 2)
                socketReadHandler.removeSocket(socketReadJob);
        } else
        {
            // Requeued path: probe the stream first; any exception here is treated as a dead
            // connection, so the socket is removed and execution stops.
            boolean bReadBody = false;
            try
            {
                //check if there is data to read from the socket
                bReadBody = (this.socketReadJob.getSocket().getInputStream().available() > 0);
            } catch (Exception e)
            {
                loggerConnectionManager.error(ClientReadJob.class, "error.ClientReadJob.execute.toBeFilled0", e.getMessage());
		loggerConnectionManager.debug(e);
                socketReadHandler.removeSocket(socketReadJob);
                return;
            }

            // Example: a requeued run finding 12 bytes available reads them and, on 0, requeues
            // again; finding 0 bytes falls to the re-arm branch below.
            if (bReadBody)
            {
                int rVal = this.socketReadJob.execute();

                if (rVal == 0)
                {
                    m_firstExec = false;
                    socketReadHandler.addJob(this);
                } else if (rVal == 2)
                    socketReadHandler.removeSocket(socketReadJob);
            } else
            {
                // Nothing left to read, so the fd goes back into the selecter at the same slot and
                // the handler wakes its select loop to watch it again.
                socketReadHandler.resetSocketAtIndex(m_socketIndex, m_socketID);
            }
        }
    }

    public void cancel()
    {
        if (!active)
            return;
        ExThread.setTls(socketReadJob);
        this.socketReadJob.cancel();
        active = false;
    }

    Socket getSocket()
    {
        return socketReadJob.getSocket();
    }

    /**
     * Queries the socket's input stream to check if the socket is still valid;
     * removes the socket if it is not.
     */
    void revalidate()
    {
        try
        {
            socketReadJob.getSocket().getInputStream().available();
        } catch (Exception e)
        {
           loggerConnectionManager.error(ClientReadJob.class, "error.ClientReadJob.revalidate.toBeFilled1", e.getMessage());
	   loggerConnectionManager.debug(e);
            //close this socket
            try
            {
                socketReadHandler.removeSocket(socketReadJob);
                socketReadHandler.dumpInfo();
            } catch (Exception e1)
            {
           	loggerConnectionManager.error(ClientReadJob.class, "error.ClientReadJob.revalidate.toBeFilled2", e1.getMessage());
		loggerConnectionManager.debug(e1);
            }
        }
    }

    /**
     * Used by destroy and by the handler's cleanup after a failed wait; the handler's removeSocket
     * clears the slot, deregisters the fd, cancels this job and drops its map entry.
     */
    void closeSocket()
    {
        try
        {
            socketReadHandler.removeSocket(socketReadJob);
        } catch (Exception e1)
        {
                loggerConnectionManager.error(ClientReadJob.class, "error.ClientReadJob.closeSocket.toBeFilled3", e1.getMessage());
		loggerConnectionManager.debug(e1);
        }
    }
}
