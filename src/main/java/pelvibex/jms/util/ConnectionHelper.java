/*
 * Runs a socket or JDBC open or close on a new thread so the caller waits at most a given time.
 * Each static method builds a helper holding its inputs, sets the operation code, starts a thread
 * whose run dispatches on that code, and joins with the timeout. The worker leaves its result in
 * the socket, connection, closed or error field. On timeout the caller sets abandoned under the
 * helper's lock, and a late open checks that flag under the same lock and closes what it got
 * instead of handing it over.
 */
package pelvibex.jms.util;

import pelvibex.jms.common.ResourceExhaustedException;

import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Performs socket and JDBC connection calls in a separate thread,
 * and waits for that for a specified timeout.
 */

public class ConnectionHelper implements Runnable
{
    /**
     * Operation codes that run dispatches on; any other value makes run do nothing.
     */
    public static final byte CREATE_SOCKET  = 0X01;
    public static final byte CLOSE_SOCKET   = 0X02;
    public static final byte CREATE_CONNECTION = 0X03;
    public static final byte CLOSE_CONNECTION = 0X04;

    private String host,url,user,password;
    private int port;

    private Socket socket;
    private Connection connection;

    private boolean closed = false;

    /**
     * Set by the waiting caller when the timeout passed with no result; it is read together with
     * socket or connection inside synchronized blocks, so exactly one side ends up owning a late
     * resource.
     */
    private boolean abandoned = false;

    private Exception error = null;

    private byte operation;

    public ConnectionHelper(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public ConnectionHelper(Connection connection)
    {
        this.connection = connection;
    }

    public ConnectionHelper(Socket socket)
    {
        this.socket = socket;
    }

    public ConnectionHelper(String url, String user,String password)
    {
        this.url  = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Returns the open socket, or null when it is not ready within timeout milliseconds; a timeout
     * of 0 makes join wait without limit, and an interrupted join is treated like a timeout. An
     * IOException from the worker is rethrown as is.
     */
    public static Socket openSocket(String host, int port, int timeout) throws Exception
    {
        ConnectionHelper helper = new ConnectionHelper(host,port);
        helper.operation = CREATE_SOCKET;
        Thread thread = new Thread(helper);
        // If start throws, for example because no more threads can be made, the failure is
        // reported as ResourceExhaustedException with the current active thread count.
        try {
            thread.start();
        } catch (Throwable t) {
            throw new ResourceExhaustedException(ConnectionHelper.class,"Socket_open_will_fail_as_unable_to_create_new_threads.Total_number_of_active_threads",new Integer(Thread.activeCount()),t.getMessage());
        }

        try {thread.join(timeout); } catch (InterruptedException ignored) { }

        synchronized (helper) {
            if(helper.socket == null && helper.error == null)
                helper.abandoned = true;
        }

        if(helper.error != null)
            throw helper.error;

        return helper.socket;
    }

    /**
     * Returns true only when close finished within the timeout; false means it did not finish in
     * time, and the worker may still close the socket later.
     */
    public static boolean closeSocket(Socket socket,int timeout) throws Exception
    {
        ConnectionHelper helper = new ConnectionHelper(socket);
        helper.operation = CLOSE_SOCKET;
        Thread thread = new Thread(helper);
        try {
            thread.start();
        } catch (Throwable t) {
            throw new ResourceExhaustedException(ConnectionHelper.class,"Socket_open_will_fail_as_unable_to_create_new_threads.Total_number_of_active_threads",new Integer(Thread.activeCount()),t.getMessage());
        }
        try {thread.join(timeout); } catch (InterruptedException ignored) { }

        if(helper.error != null)
            throw helper.error;

        return helper.closed;
    }


    public static Connection openConnection(String url,String user,String password,int timeout) throws SQLException,ResourceExhaustedException
    {
        ConnectionHelper connectionHelper = new ConnectionHelper(url,user,password);
        connectionHelper.operation = CREATE_CONNECTION;

        Thread thread = new Thread(connectionHelper);
        try {
            thread.start();
        } catch (Throwable t) {
            throw new ResourceExhaustedException(ConnectionHelper.class,"DBConnection_open_will_fail_as_unable_to_create_new_threads.Total_number_of_active_threads",new Integer(Thread.activeCount()),t.getMessage());
        }
        try {thread.join(timeout); } catch (InterruptedException ignored) { }

        synchronized (connectionHelper) {
            if(connectionHelper.connection == null && connectionHelper.error == null)
                connectionHelper.abandoned = true;
        }

        // createConnection stores only SQLException in error, so this cast holds.
        if(connectionHelper.error != null)
            throw (SQLException)connectionHelper.error;

        return connectionHelper.connection;
    }

    public static boolean closeConnection(Connection connection,int timeout) throws SQLException, ResourceExhaustedException
    {
        ConnectionHelper connectionHelper = new ConnectionHelper(connection);
        connectionHelper.operation = CLOSE_CONNECTION;

        Thread thread = new Thread(connectionHelper);
        try {
            thread.start();
        } catch (Throwable t) {
            throw new ResourceExhaustedException(ConnectionHelper.class,"DBConnection_close_will_fail_as_unable_to_create_new_threads.Total_number_of_active_threads",new Integer(Thread.activeCount()),t.getMessage());
        }
        try { thread.join(timeout); } catch (InterruptedException ignored) {}

        if(connectionHelper.error != null)
            throw (SQLException)connectionHelper.error;

        return connectionHelper.closed;
    }



    public void run()
    {
        switch(operation)
        {
            case CREATE_SOCKET:
                createSocket();
                break;
            case CLOSE_SOCKET:
                closeSocket();
                break;
            case CREATE_CONNECTION:
                createConnection();
                break;
            case CLOSE_CONNECTION:
                closeConnection();
                break;
            default:
        }
    }

    private void createSocket()
    {
        // With no host or a port of -1 nothing is attempted, so the caller sees neither socket nor
        // error and returns null.
        if(host==null || port==-1) return;
        try {
            Socket s = new Socket(host, port);
            // The abandoned check and the assignment sit under the same lock the caller uses, so a
            // socket made just after the timeout is closed here rather than returned to nobody.
            synchronized (this) {
                if (abandoned) s.close();
                else socket = s;
            }
        } catch (IOException e) {
            error = e;
        }
    }

    private void closeSocket()
    {
        if(socket==null) return;
        try {
            socket.close();
            closed = true;
        } catch (IOException e) {
            error= e;
        }
    }


    private void createConnection()
    {
        if(url==null || user==null || password==null) return;

        try{
            Connection c = DriverManager.getConnection(url,user,password);
            synchronized (this) {
                if (abandoned) c.close();
                else connection = c;
            }
        }catch (SQLException e){
            error= e;
        }
    }

    private void closeConnection()
    {
        if(connection==null) return;

        try{
            connection.close();
            closed = true;
        }catch (SQLException e){
            error= e;
        }
    }
}
