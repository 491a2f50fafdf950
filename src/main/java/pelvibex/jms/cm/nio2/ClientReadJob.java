package pelvibex.jms.cm.nio2;

import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.ExThread;

import java.nio.channels.SelectionKey;

/**
* ClientReadJob is a PelvibexJob which is used to notify the readiness of a client
* socket and also to cancel the job.
*/


class ClientReadJob implements PelvibexJob
{
    protected IPelvibexLoggerFactory logger;
    //the job which is associated with the current socket
    ISocketReadJob m_job;
    private SelectionKey selectionKey;
    private IPelvibexLogger log;
    //Constuctor
    ClientReadJob(ISocketReadJob job)
    {
        m_job=job;
        // The socket job is passed to ExThread.setTls at construction as well as before each
        // execute() and cancel(), since each of these can run on a different thread.
        ExThread.setTls(m_job);
    }
    public int getSize()
    {
        return 0;
    }
    public void setLogger(IPelvibexLoggerFactory loggerFactory) throws PelvibexException
    {
        logger=loggerFactory;
        log = logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
    }
    public void execute()
    {
        ExThread.setTls(m_job);
        // A return code of 0 keeps the connection registered for reads. Any other value cancels
        // its selection key.
        int rc = m_job.execute();
        //if the connection is still to be read
        boolean keepOpen = rc==0;
        // The key is set only after the channel is registered. Until then there is no read
        // interest to restore and nothing to cancel.
        if(selectionKey == null)
            return;
        try
        {
            if(keepOpen)
            {
                try {
                 	// Any failure here is ignored, and read interest is restored anyway.
                 	m_job.getSocket().getChannel().configureBlocking(false); //ensure that the socket is in non-blocking mode
                }catch(Exception e) { }

                //the client which had requested for a read has recvd it and now needs to read another message from the client
                //so reregister the client with the selector
                //mark the socket to be included in the list of all sockets in interested operations
                selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_READ);

                //wake up the selector so that it picks up the changed interest set
                selectionKey.selector().wakeup();
            }
            else
            {
                //close the selectionKey here
                selectionKey.cancel();
            }
        }
        catch(Exception e)
        {
            // A key that was already cancelled, or a selector closed by shutdown, ends up here and
            // is only logged.
            log.debug(SocketReadHandlerImpl.class, "Couldn't_remove_socket_for_", m_job, e);
        }
    }

    /**
     * The select thread calls this for keys that are invalid or not readable. It cancels the
     * socket job but leaves the selection key as it is.
     */
    public void cancel()
    {
        ExThread.setTls(m_job);
        log.trace(SocketReadHandlerImpl.class, "ClientReadJob_Closed_for_", m_job);
        m_job.cancel();
    }

    /**
     * registerSocket sets this right after registering, on the select thread, so it is set before
     * any hand-off of this job.
     */
    void setSelectionKey(SelectionKey key) {selectionKey = key;}
}
