/*
 * Contract for the read work on one socket; execute reports SUCCESS, TIMEOUT or FAILURE as 0, 1 or
 * 2.
 */
package pelvibex.jms.cm;

import java.net.Socket;

public interface ISocketReadJob
{
    public static final int SUCCESS = 0;

    public static final int TIMEOUT = 1;

    public static final int FAILURE = 2;

    public Socket getSocket();

    public int execute();

    public void cancel();

    public void close();
}
