/*
 * An XAException whose numeric XA error code is either supplied by the caller or derived from a
 * PelvibexException whose string error code names one of XAException's constants. Messages come
 * from FMQI18Nutil or from the wrapped exception, and the printing methods all end in Throwable's
 * printStackTrace.
 */
package pelvibex.jms.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.transaction.xa.XAException;

public class PelvibexXAException extends javax.transaction.xa.XAException implements Serializable
{

    private static Class resourceClass;

    public PelvibexXAException(Class clazz,PelvibexException exception) {
        super(exception.getMessage());
        // A code of XAER_NOTA yields XAException.XAER_NOTA, while a name that is not a field of
        // XAException yields XAER_RMFAIL.
        errorCode=getXAErrorCode(exception.getErrorCode());
    }

    public PelvibexXAException(Class clazz,int errorCode){
        super(errorCode);
    }
    public PelvibexXAException(Class clazz, int errorCode,String errCode) {
        // The one-string XAException constructor leaves errorCode at 0, so it is assigned
        // afterwards.
        super(FMQI18Nutil.getL10NMsg(clazz,errCode));
        this.errorCode=errorCode;
    }

    public PelvibexXAException(Class clazz, int errorCode,String errCode,Object param1) {
        super(FMQI18Nutil.getL10NMsg(clazz,errCode,param1));
        this.errorCode=errorCode;
    }
    public PelvibexXAException(Class clazz, int errorCode,String errCode,Object param1,Object param2) {
        super(FMQI18Nutil.getL10NMsg(clazz,errCode,param1,param2));
        this.errorCode=errorCode;
    }

    public static boolean startup(String resourcesClassName) {
        try {
            resourceClass = Class.forName(resourcesClassName);
            return true;
        } catch (Throwable ex) {}

        return false;
    }
     public void printStackTrace() {
        // printCompleteStackTrace(PrintStream) calls the inherited printStackTrace(PrintStream)
        // rather than this no-argument override, which keeps the chain from recursing.
        printCompleteStackTrace();
    }
    public void printCompleteStackTrace() {
        printCompleteStackTrace(System.err);
    }

    public void printCompleteStackTrace(PrintStream stream) {
        printStackTrace(stream);
    }

    public void printCompleteStackTrace(PrintWriter writer) {
        printStackTrace(writer);
    }
    private int getXAErrorCode(String errorCode){
        try {
            Class clazz=Class.forName("javax.transaction.xa.XAException");
            // getInt ignores its argument for static fields; a null code makes getDeclaredField
            // throw a NullPointerException, which is not caught here.
            return clazz.getDeclaredField(errorCode).getInt(clazz);
        } catch (ClassNotFoundException e) {
            return XAException.XAER_RMFAIL;
        } catch (NoSuchFieldException e) {
            return XAException.XAER_RMFAIL;
        } catch (IllegalAccessException e) {
            return XAException.XAER_RMFAIL;
        }
    }
}
