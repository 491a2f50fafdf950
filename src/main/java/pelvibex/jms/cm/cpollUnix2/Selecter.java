/*
 * Java face of a native poll table loaded from the unixPoller2 library. It creates a table of a
 * given size, registers file descriptors with event masks, re-arms or removes them, and blocks
 * until some are ready, writing their fds into a caller's array. Every native call takes the int
 * handle made in the constructor; reset and finalize destroy that handle. findfd pulls the OS
 * descriptor out of java.net socket objects by reflection.
 */
package pelvibex.jms.cm.cpollUnix2;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

public class Selecter
{
    /**
     * Bit flags for event masks, combined with bitwise OR. POLLWRNORM shares 0x4 with POLLOUT, and
     * POLLNORM shares 0x40 with POLLRDNORM.
     */
    public static final short POLLERR = 0x8;
    public static final short POLLHUP = 0x10;
    public static final short POLLNVAL = 0x20;
    public static final short POLLIN = 0x1;
    public static final short POLLPRI = 0x2;
    public static final short POLLOUT = 0x4;
    public static final short POLLRDNORM = 0x40;
    public static final short POLLWRNORM = 0x4;
    public static final short POLLRDBAND = 0x80;
    public static final short POLLWRBAND = 0x100;
    public static final short POLLNORM = 0x40;
    int openSockCount = 0;
    int closeSockCount = 0;
    private int selecterHandle;
    private long mutex;

    static
    {
        try
        {
            // A load failure is swallowed here, so the first native call, in the constructor,
            // throws UnsatisfiedLinkError instead.
            System.loadLibrary("unixPoller2");
        } catch (Throwable e)
        {
        }
    }

    /**
     * @param size    : size of table (for keeping track of fds)
     * @throws Exception if the native selecter could not be created
     */
    public Selecter(int size) throws Exception
    {
        // size bounds the table; checkFDSetSize reads back the usable count, and
        // SocketReadHandlerImpl sizes its arrays from it.
        selecterHandle = nativeCreateSelecter(size);
        mutex = nativeGetMutex();
    }

    public int checkFDSetSize()
    {
        return nativeCheckFDSetSize(selecterHandle);
    }

    public void reset(int size) throws Exception
    {
        // The old table is destroyed before the new one is created, so every earlier registration
        // is dropped.
        nativeDestroySelecter(selecterHandle);
        selecterHandle = nativeCreateSelecter(size);
    }

    public int _add(int fd, short events) throws Exception
    {
        return nativeAddFd(selecterHandle, fd, events);
    }

    public int _addAndResetFd(int fd) throws Exception
    {
        return nativeAddAndResetFd(selecterHandle, fd);
    }

    public int resetFd(int fd, short events) throws Exception
    {
        return nativeResetFd(selecterHandle, fd, events);
    }

    public boolean _remove(int fd) throws Exception
    {
        // A native result of 1 means the fd was removed; any other value gives false.
        return (nativeRemoveFd(selecterHandle, fd) == 1);
    }

    public int waitMultiple(int fd, int[] fds, long timeout) throws Exception
    {
        if (fds == null)
            throw new NullPointerException("fds is null");
        // The caller passes its control descriptor as fd. Ready descriptors are written into fds,
        // and the return value says how many leading entries are valid.
        return nativeWait(selecterHandle, fd, fds, timeout);
    }

    public int findfd(Object s) throws Exception
    {
        // Follows the chain socket, then impl object, then FileDescriptor, then int fd, through
        // private fields. getDeclaredField throws NoSuchFieldException when a class lacks the
        // expected field.
        if (s instanceof Socket ||
                s instanceof ServerSocket ||
                s instanceof DatagramSocket)
        {
            if (s instanceof DatagramSocket)
            {
                // For a DatagramSocket, the private delegate object is read first and the rest of
                // the walk runs on it.
                Field delegate = DatagramSocket.class.getDeclaredField("delegate");
                delegate.setAccessible(true);
                s = delegate.get(s);
            }
            Class defClass = s.getClass();
            /**
             * SSL socket classes do not declare the impl field; read it from java.net.Socket
             */
            if (defClass.getName()
                    .indexOf("crysec") >= 0 || defClass.getName()
                    .indexOf("sun.net.ssl.internal.ssl") >= 0)
                defClass = Class.forName("java.net.Socket");

            // The field is named dc while the object is still a DatagramSocket and impl otherwise.
            // The field's declared type, not the runtime class, chooses where the next fd field is
            // looked up.
            Field socketFieldImpl = defClass.getDeclaredField(s instanceof DatagramSocket ? "dc" : "impl");

            socketFieldImpl.setAccessible(true);

            Object iimpl = socketFieldImpl.get(s);
            Class iimplClass = (socketFieldImpl.getType());
            Field socketFd = iimplClass.getDeclaredField("fd");

            socketFd.setAccessible(true);

            Object fimpl = socketFd.get(iimpl);
            iimplClass = (socketFd.getType());

            Field fdFd = iimplClass.getDeclaredField("fd");

            fdFd.setAccessible(true);

            int idx = ((Integer) fdFd.get(fimpl)).intValue();
            return idx;
        } else if (s instanceof FileDescriptor)
        {
            // A raw FileDescriptor needs only the last step, reading its private int fd.
            Field fdFd = s.getClass()
                    .getDeclaredField("fd");

            fdFd.setAccessible(true);

            int idx = ((Integer) fdFd.get(s)).intValue();
            return idx;
        } else
            throw new IllegalArgumentException("Illegal Object type.");
    }

    protected void finalize() throws Throwable
    {
        // Frees the native table when the object is garbage-collected.
        nativeDestroySelecter(selecterHandle);
    }

    private native long nativeGetMutex();

    private native int nativeCreateSelecter(int size) throws Exception;

    private native int nativeCheckFDSetSize(int _handle);

    private native void nativeDestroySelecter(int _handle) throws Exception;

    private native int nativeAddFd(int _handle, int fd, short events) throws Exception;

    private native int nativeAddAndResetFd(int _handle, int fd) throws Exception;

    private native int nativeRemoveFd(int _handle, int fd) throws Exception;

    private native int nativeWait(int _handle, int fd, int[] fds, long timeout) throws Exception;

    private native int nativeResetFd(int _handle, int fd, short events) throws Exception;
}
