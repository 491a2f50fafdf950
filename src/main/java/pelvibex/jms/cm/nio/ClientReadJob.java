/*
 * Wraps one socket read job as a job for the job manager and links it to the selector key that
 * triggers it. When the key becomes readable, the selector thread queues this job. execute then
 * runs the wrapped read once and either turns read interest back on or cancels the key and asks
 * the handler to remove the socket. The selection key must be set before execute runs, and
 * setLogger must be called before any method that logs.
 */
package pelvibex.jms.cm.nio;

import pelvibex.jms.cm.ISocketReadHandler;
import pelvibex.jms.cm.ISocketReadJob;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.jm.PelvibexJob;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.tm.ExThread;

import java.nio.channels.SelectionKey;

public class ClientReadJob implements PelvibexJob {
    protected IPelvibexLoggerFactory logger;

    private ISocketReadJob socketReadJob;
    private ISocketReadHandler socketReadHandler;

    private SelectionKey selectionKey;
    private IPelvibexLogger cmLogger;
    private IPelvibexLogger closeLogger;

    public ClientReadJob(SocketReadHandlerImpl socketReadHandler, ISocketReadJob socketReadJob) throws PelvibexException {
        this.socketReadHandler = socketReadHandler;
        this.socketReadJob = socketReadJob;

//		Set the socket read job as TLS.
        ExThread.setTls(this.socketReadJob);
    }

    public int getSize() {
        return 0;
    }

    public ISocketReadJob getSocketReadJob() {
        return socketReadJob;
    }

    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException {
        this.logger = logger;
        // Both loggers are fetched once here; the trace methods use cmLogger and the teardown path
        // in execute uses closeLogger.
        cmLogger = this.logger.getLogger("Pelvibex.FMQ.Services.ConnectionManager");
        closeLogger = this.logger.getLogger("Pelvibex.FMQ.Services.ConnectionClose");
    }

    public void setSelectionKey(SelectionKey selectionKey) {
        this.selectionKey = selectionKey;
    }

    public void execute() {
//		Set the socket read job as TLS.
        ExThread.setTls(socketReadJob);

        // A result of 0 means the connection stays open and reading continues
        boolean ioComplete = (socketReadJob.execute() == 0);

        // Any result other than 0 ends the connection. The key is dropped first so the selector
        // stops reporting this channel, and then the handler cancels the read job.
        if (ioComplete)
            enableReadInterest();
        else
            try {
                cancelKey();
                socketReadHandler.removeSocket(socketReadJob);
            } catch (Exception e) {
                // Errors from cancelling the key or removing the socket are logged at debug level
                // and not rethrown.
                closeLogger.debug(ClientReadJob.class, "debug.ClientReadJob.execute.toBeFilled0", socketReadJob, e);
            }
    }

    public void interruptOperation() {
        cmLogger.trace(ClientReadJob.class, "trace.ClientReadJob.interruptOperation.toBeFilled1", socketReadJob);
        socketReadJob.cancel();
    }

    public void onStart() {
        cmLogger.trace(ClientReadJob.class, "trace.ClientReadJob.onStart.toBeFilled2", socketReadJob);
    }

    public void cancel() {
        ExThread.setTls(socketReadJob);

        cmLogger.trace(ClientReadJob.class, "trace.ClientReadJob.cancel.toBeFilled3", socketReadJob);
        socketReadJob.cancel();
    }

    private void cancelKey() {
        // A second call after teardown does nothing because the field is already null, and a key
        // that is already invalid is not cancelled again.
        if (selectionKey != null) {
            if (selectionKey.isValid())
                selectionKey.cancel();

            selectionKey = null;
        }
    }

    private void enableReadInterest() {
        // Restores OP_READ, which readSocket cleared before queuing this job, so the channel is
        // watched again; wakeup makes a blocked select pick up the changed interest set.
        selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_READ);
        selectionKey.selector().wakeup();
    }
}
