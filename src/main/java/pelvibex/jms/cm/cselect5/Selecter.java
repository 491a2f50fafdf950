/*
 * Wraps a native readiness selector, held by the int handle, through JNI. Fds are registered to
 * obtain slot indexes, waitMultiple fills an int array with ready slot indexes and returns their
 * count (negative on error), and resetFd re-arms a slot after its data was handled. findfd uses
 * reflection to extract the OS fd number from socket objects or a FileDescriptor so they can be
 * registered. The constructor, reset and finalize create and destroy the native selector.
 */
package pelvibex.jms.cm.cselect5;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

public class Selecter {
    static{
         try{
            System.loadLibrary("selecter5");
         }  catch (Throwable t)
         {
         }
    }


    native long nativeGetIntHashtable();
    native long nativeGetHtMutex();
    native long nativeGetMutex();
    native int nativeCleanUpSockets(int pSelecter, int[] arr);
    native int nativeCreateSelecter() throws Exception;
    native void nativeDestroySelecter(int pSelecter) throws Exception;
    native int nativeAddFd(int pSelecter, int fd) throws Exception;
    native int nativeCheckFd(int pSelecter, int fd) throws Exception;
    native int nativeAddAndResetFd(int pSelecter, int fd) throws Exception;
    native int nativeRemoveFd(int pSelecter, int fd) throws Exception;
    native int nativeWait(int pSelecter, int [] fdArr, long timeout,int maxFd) throws Exception;
    native int nativeResetFd(int pSelecter, int index, int fd) throws Exception;

    /**
     * Native selector reference returned by nativeCreateSelecter; every native call takes it as
     * its first argument.
     */
    int handle;

    long m_IntHashtable; //not used
    long m_htMutex;
    long m_Mutex;

    public Selecter() throws Exception {
        handle = nativeCreateSelecter();

        m_IntHashtable = nativeGetIntHashtable();
        m_htMutex = nativeGetHtMutex();
        m_Mutex = nativeGetMutex();
    }

    /**
     * Destroys and recreates the native selector, so every registered fd and its slot index is
     * dropped and callers must register them again.
     */
    public void reset() throws Exception
    {
        nativeDestroySelecter(handle);
        handle=nativeCreateSelecter();
    }

    public int checkFd(int fd) throws Exception {
        return nativeCheckFd(handle, fd);
    }

    public int _add(int fd) throws Exception {
        return nativeAddFd(handle, fd);
    }

    public int _addAndReset(int fd) throws Exception {
        return nativeAddAndResetFd(handle, fd);
    }

    public int resetFd(int index, int fd) throws Exception {
        return nativeResetFd(handle, index, fd);
    }

    /**
     * Reports success only when the native call returns exactly 1; any other value maps to false.
     */
    public boolean _remove(int fd) throws Exception {
        return nativeRemoveFd(handle, fd)==1;
    }

    /**
     * timeout and maxFd pass through unchanged; SocketReadHandlerImpl passes a timeout of 0 and
     * the control socket's fd as maxFd.
     */
    public int waitMultiple(int []fdArr, long timeout, int maxFd) throws Exception {
        if(fdArr==null)
            throw new NullPointerException("fds is null");

        return nativeWait(handle, fdArr, timeout, maxFd);
    }

    public int cleanUpSocket(int[] indexArr){
        return nativeCleanUpSockets(handle, indexArr);
    }

    /**
     * Walks private fields: the socket's impl (or, for DatagramSocket, its delegate and then
     * "dc"), then that object's "fd" FileDescriptor, then its int "fd". Each step uses
     * setAccessible and throws NoSuchFieldException when a field name is absent in the running
     * JDK.
     */
    public int findfd(Object obj) throws Exception
    {
        //get the socket / datagram socket / server socket etc ..

        if (obj instanceof Socket || obj instanceof java.net.ServerSocket || obj instanceof java.net.DatagramSocket) {
            if (obj instanceof DatagramSocket) {
                Field d = DatagramSocket.class.getDeclaredField("delegate");
                d.setAccessible(true);
                obj = d.get(obj);
            }
            Class c = obj.getClass();
            // getDeclaredField sees only the named class's own fields, so SSL socket subclasses
            // matched by name are redirected to java.net.Socket, where impl is declared.
            if ( (c.getName().indexOf("crysec") >= 0) || (c.getName().indexOf("sun.net.ssl.internal.ssl") >= 0) )
            c = Class.forName("java.net.Socket");

            Field f = c.getDeclaredField(obj instanceof DatagramSocket ? "dc" : "impl");
            f.setAccessible(true);
            Object socketImpl = f.get(obj);

            // Looks up "fd" on the declared type of the field just read, not on the runtime class
            // of its value.
            f = f.getType().getDeclaredField("fd");
            f.setAccessible(true);
            Object fileDescriptor = f.get(socketImpl);

            f = f.getType().getDeclaredField("fd");
            f.setAccessible(true);

            // Field.get boxes the int fd field as an Integer, which is unboxed here.
            return ((Integer)(f.get(fileDescriptor))).intValue();
        } else
        if (obj instanceof FileDescriptor) {
            Class c = obj.getClass();

            Field f = c.getDeclaredField("fd");
            f.setAccessible(true);

            return ((Integer)(f.get(obj))).intValue();
        }
        else
        {
            // Any other object type, including null, ends here.
            throw new IllegalArgumentException("Illegal Object type.");
        }
    }

    /**
     * Frees the native selector when the object is collected; it does not coordinate with an
     * explicit reset.
     */
    protected void finalize() throws Throwable {
        nativeDestroySelecter(handle);
    }
}
