/*
 * A shutdown-specific subclass of PelvibexException that repeats its parent's constructors,
 * localization and printing, but keeps its own resource class, severity flag and linked stack
 * trace text. Every two-string super call here lands in the parent's (errCode, info) constructor.
 * As a result, the parent localizes and wraps the already built message again and stores it as the
 * JMS error code. A private constructor handles the calls that carry a parent, setting both the
 * cause and the linked exception.
 */
package pelvibex.jms.common;

import com.pelvibex.util.ExceptionUtil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class PelvibexShutDownException extends PelvibexException {
    /**
     * This is separate from the parent's field: only this class's startup sets it, and only this
     * class's localize reads it.
     */
    private static Class resourceClass;

    /**
     * These shadow the parent's private fields of the same names, and the overriding methods below
     * use these.
     */
    private String linkedStackTrace = null;
    private boolean severe = false;

    public PelvibexShutDownException(String errCode, String info) {
      // The parent treats its first argument as a code, so with no resource classes, code E1 and
      // info x give the message "E1 :: x :: E1" and the error code "E1 :: x".
      super(localize(errCode) + " :: " + info, errCode);
    }

    public PelvibexShutDownException(String errCode) {
      // The parent receives the localized code as its code and the raw code as info, so E1 becomes
      // "E1 :: E1".
      super(localize(errCode), errCode);
    }

    public PelvibexShutDownException(Throwable parent) {
      // With no resource classes, both localize steps see null, so the message becomes "null ::
      // null" and the error code is null.
      this((String) null);
      initCause(parent);
      // A cause that is not an Exception remains only the cause.
      try{ setLinkedException((Exception)parent); } catch(ClassCastException cce){}
    }
    
    public PelvibexShutDownException(String errCode, Throwable parent) {
      // This resolves to the public (String, String, Throwable) constructor, so info is null.
      this(errCode, null, parent);
    }

    public PelvibexShutDownException(Class clazz, String errCode, Object argument) {
        // Calls the parent's one-string constructor, which localizes the formatted message again
        // and keeps it as the error code.
        super(FMQI18Nutil.getL10NMsg(clazz, errCode,argument));
    }

    public PelvibexShutDownException(Class clazz, String errCode, Object argument0, Object argument1) {
        super(FMQI18Nutil.getL10NMsg(clazz, errCode,argument0,argument1));
    }

    public PelvibexShutDownException(String errCode, String info, Throwable parent) {
      super(localize(errCode) + " :: " + info, errCode);
      initCause(parent);
      try{ setLinkedException((Exception)parent); } catch(ClassCastException cce){}
    }
    
    public PelvibexShutDownException(Class clazz, String errCode) {
        // The formatted message becomes the parent's code, and errCode becomes its info, joined by
        // " :: ".
        super(FMQI18Nutil.getL10NMsg(clazz, errCode), errCode);
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info) {
        super(FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info), errCode);
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info, Object argument) {
        super(FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument), errCode);
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info, Object argument0, Object argument1) {
        super(FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1), errCode);
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info,
                            Object argument0, Object argument1, Object argument2) {
        super(FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1,argument2), errCode);
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info,
                            Object argument0, Object argument1, Object argument2, Object argument3) {
        super(FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1,argument2,argument3), errCode);
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info,
                            Object argument0, Object argument1, Object argument2, Object argument3,
                            Object argument4) {
        super(FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1,argument2,argument3,argument4), errCode);
    }

    public PelvibexShutDownException(Class clazz, String errCode, Throwable parent) {
        this(errCode, parent,FMQI18Nutil.getL10NMsg(clazz, errCode));
    }

    public PelvibexShutDownException(Class clazz, String errCode, Object argument, Throwable parent) {
        // Passes an empty string in the code position, so the parent's message ends in " :: " with
        // nothing after it.
        this("", parent,FMQI18Nutil.getL10NMsg(clazz, errCode, argument));
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info, Throwable parent) {
        this(errCode, parent, FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info));
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info, Object argument, Throwable parent) {
        this(errCode, parent, FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument));
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info,
                            Object argument0, Object argument1,
                            Throwable parent) {
        this(errCode, parent, FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1));
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info,
                            Object argument0, Object argument1, Object argument2,Throwable parent) {
        this(errCode, parent, FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1,argument2));
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info,
                            Object argument0, Object argument1, Object argument2, Object argument3,Throwable parent) {
        this(errCode, parent, FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1,argument2,argument3));
    }

    public PelvibexShutDownException(Class clazz, String errCode, String info,
                            Object argument0, Object argument1, Object argument2, Object argument3,
                            Object argument4,Throwable parent) {

        this(errCode, parent, FMQI18Nutil.getL10NMsg(clazz, errCode) + " :: " + FMQI18Nutil.getL10NMsg(clazz,info,argument0,argument1,argument2,argument3,argument4));
    }

    private PelvibexShutDownException(String errCode, Throwable parent,String info) {
      // This is the same two-string parent call, so getErrorCode returns the built message rather
      // than errCode.
      super(info, errCode);
      initCause(parent);
      try{ setLinkedException((Exception)parent); } catch(ClassCastException cce){}
    }

    public static boolean startup(String resourcesClassName) {
        try {
            // Registers a lookup class for this subclass only; the parent's localize step uses
            // whatever PelvibexException.startup registered.
            resourceClass = Class.forName(resourcesClassName);
            return true;
        } catch (Throwable ex) {}

        return false;
    }

    private static String localize(String errCode) {
        // Works like the parent's lookup: the null-code text appears only when a resource class is
        // registered, and a missing or unreadable field returns the code.
        if(resourceClass == null) return errCode;

        if(errCode == null)
            return "Pelvibex Error :: Unexpected error encountered";

        try {
            Field field = resourceClass.getField(errCode);
            return (String)field.get(null);
        } catch(Throwable ex) {}

        return errCode;
    }

    public boolean isSevere(){
        return (severe);
    }

    public String getStackTraceString() {
        // Renders the PrintWriter overload below to a string.
        StringWriter sw = new StringWriter();
        PrintWriter spw = new PrintWriter(sw);
        printCompleteStackTrace(spw);
        return sw.getBuffer().toString();
    }

    public void setSeverity(boolean severe) {
        this.severe = severe;
    }

    public void setLinkedStackTrace(String linkedStack) {
        this.linkedStackTrace = linkedStack;
    }

    public void printCompleteStackTrace(){
        // Hands this exception to ExceptionUtil, then prints the full trace to System.err.
        ExceptionUtil.printStackTrace(this);
        printCompleteStackTrace(System.err);
    }

    public void printCompleteStackTrace(PrintStream ps){
        // Prints Throwable's trace and cause chain first, then this class's linked text under a
        // RemoteException heading when it is set.
        super.printStackTrace(ps);

        if(linkedStackTrace != null){
            ps.println("RemoteException");
            ps.println(linkedStackTrace);
        }
    }

    public void printCompleteStackTrace(PrintWriter pw) {
        super.printStackTrace(pw);

        if(linkedStackTrace != null){
            pw.println("RemoteException");
            pw.println(linkedStackTrace);
        }
    }
}
