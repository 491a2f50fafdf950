/*
 * Java front end to a native poll set loaded from the unixPoller3 library. The constructor asks
 * the native side for a selecter handle and a mutex. Every add, reset, remove and wait call then
 * passes that handle along with a raw int fd. findfd produces that fd by reading private fields of
 * Java socket objects through reflection. waitMultiple returns the ready fds as an int array, and
 * the caller maps each fd back to its own objects.
 */
package pelvibex.jms.cm.cpollUnix3;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

public class Selecter
{
	/**
	 * Bit flags for the flags argument of _add and resetFd; the handler in this package passes
	 * only POLLIN.
	 */
	public static final short POLLERR = 0x008;
        public static final short POLLHUP = 0x010;
        public static final short POLLNVAL = 0x020;
        public static final short POLLIN = 0x001;
        public static final short POLLPRI = 0x002;
        public static final short POLLOUT = 0x004;
        public static final short POLLRDNORM = 0x040;
        public static final short POLLWRNORM = POLLOUT;
        public static final short POLLRDBAND = 0x080;
        public static final short POLLWRBAND = 0x100;
        public static final short POLLNORM = POLLRDNORM;

	/**
	 * Native selecter handle, replaced by reset and released in finalize.
	 */
	long handle;
        long m_Mutex;
        int openSockCount =0;
        int closeSockCount = 0;
	static 
	{
		try
		{
			System.loadLibrary("unixPoller3");
		}
		catch ( Throwable e)
		{
			 // if failed to load then error will be thrown when creating selecter
		}
	}
	/**
	 * If the static library load failed, the first native call here throws, so construction fails.
	 */
	public Selecter () throws Exception
	{
		handle = nativeCreateSelecter();
		m_Mutex = nativeGetMutex();
	}
	public void reset() throws Exception
	{
		nativeDestroySelecter(handle);
		handle = nativeCreateSelecter();
	}

	public int _add (int fd,short flags) throws Exception { return nativeAddFd(handle,fd,flags); }
    	public int _addAndResetFd(int fd) throws Exception { return nativeAddAndResetFd(handle,fd); }
    	public int resetFd(int fd,short flags) throws Exception { return nativeResetFd(handle,fd,flags); }
    	/**
    	 * Maps the native result 1 to true and any other value to false.
    	 */
    	public boolean _remove(int fd) throws Exception { return nativeRemoveFd(handle,fd)==1?true:false; }
    	public int[] waitMultiple(int listenerFd,long timeoutInMsec) throws Exception { return nativeWait(handle,listenerFd,timeoutInMsec); }

    	/**
    	 * Accepts only a Socket, ServerSocket, DatagramSocket or FileDescriptor; any other type
    	 * gets IllegalArgumentException, and a missing field raises a reflection exception.
    	 */
    	public int findfd(Object sock) throws Exception
    	{
	    int fd;
    	    if ( !(sock instanceof Socket) && !(sock instanceof ServerSocket) && !(sock instanceof DatagramSocket) )
    	    {
        		// A FileDescriptor holds the number directly in its "fd" field, so one reflective
        		// read is enough.
        		if ( sock instanceof FileDescriptor )
        		{
	        		Class c = sock.getClass();
		    	    	Field f = c.getDeclaredField( "fd" );
		    	    	f.setAccessible( true );
	    	    		fd = ((Integer)f.get( sock )).intValue();
    	    	    }
    	    	    else
    	    	    {
        		throw new IllegalArgumentException("Illegal Object type.");
        	}
    	    }
    	    else
    	    {
        		if ( sock instanceof DatagramSocket )
        		{
        			// The DatagramSocket is replaced by the object in its "delegate" field. If
        			// that object is still a DatagramSocket, the "dc" field is read below;
        			// otherwise "impl" is read.
        			Field d = DatagramSocket.class.getDeclaredField( "delegate" );
        			d.setAccessible( true );
        			sock = d.get( sock );
        		}
        		Class c = sock.getClass();
        		// For socket classes whose name contains either string, the field lookup uses
        		// java.net.Socket instead of the runtime class.
        		if ( (c.getName().indexOf("crysec") >=0 ) || (c.getName().indexOf("sun.net.ssl.internal.ssl")>= 0 ))
	    			c = Class.forName( "java.net.Socket" );
        		// socket -> impl -> FileDescriptor -> int fd
        		Field f = c.getDeclaredField( sock instanceof DatagramSocket ? "dc" : "impl" );
        		f.setAccessible( true );
        		Object o = f.get( sock );
        		// Each hop looks up "fd" on the declared type of the field just read, not on the
        		// runtime class of the value.
        		f = f.getType().getDeclaredField(  "fd" );
        		f.setAccessible( true );
        		Object o1 = f.get( o );
        		f = f.getType().getDeclaredField(  "fd" );
        		f.setAccessible( true );
        		fd = ((Integer)f.get( o1 )).intValue();
        	}
        	return fd;
    	}

	/**
	 * Releases the native selecter when this object is garbage collected.
	 */
	protected void finalize() throws Throwable
	{
		nativeDestroySelecter(handle);
	}

	native long nativeGetMutex();

	native long nativeCreateSelecter() throws Exception;
	native  void nativeDestroySelecter(long handle) throws Exception;
	native  int nativeAddFd(long handle,int fd,short flags) throws Exception;
    	native  int nativeAddAndResetFd(long handle,int fd) throws Exception;
    	native  int nativeRemoveFd(long handle,int fd) throws Exception;
    	native  int[] nativeWait(long handle,int listenerFd,long timeoutInMsec) throws Exception;
    	native  int nativeResetFd(long handle,int fd,short flags) throws Exception;

}
