/*
 * An IOException whose message combines an error code with detail text, and which keeps its own
 * linked exception next to the standard cause.
 */
package pelvibex.jms.common;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * <B> User Level Exception </B> Example , failure in accessing file , socket
 * etc
 */

public class PelvibexIOException extends IOException {
    private static Class resourceClass;
    private Exception linkedException = null;

    public PelvibexIOException() {
        super();
    }

    public PelvibexIOException(String str) {
        super(str);
        linkedException = null;
    }

    public PelvibexIOException(String errCode, Throwable cause) {
        // Uses the code as both code and info, so "IO1" yields "IO1 :: IO1" when the code has no
        // localized text.
        this(errCode, errCode, cause);
    }

    public PelvibexIOException(Class clazz, String errCode, String info, Throwable cause) {
        this(errCode, FMQI18Nutil.getL10NMsg(clazz,info), cause);
    }

    public PelvibexIOException(Class clazz, String errCode, String info) {
        // The parts are joined with "::" and no spaces, unlike the " :: " separator used by the
        // constructor that takes a cause, and no cause is kept.
        this(errCode + "::" + FMQI18Nutil.getL10NMsg(clazz,info));
    }

    public PelvibexIOException(Class clazz, String errCode) {
        this(FMQI18Nutil.getL10NMsg(clazz, errCode));
    }

    public PelvibexIOException(Class clazz, String errCode, Object argument) {
        this(FMQI18Nutil.getL10NMsg(clazz, errCode,argument));
    }


    public PelvibexIOException(String errCode, String info, Throwable cause) {
        super(localize(errCode) + " :: " + info);

        // 1.4.x specific
        if(System.getProperty("java.version").compareTo("1.4") >= 0){
            // The version check compares strings; "1.8" and "11" both sort at or after "1.4"
            // because '1' follows '.', so the cause is set on current runtimes.
            initCause(cause);
        }

        // A cause that is not an Exception leaves linkedException null.
        try{ setLinkedException((Exception)cause); } catch(ClassCastException cce){}
    }   

    private  static String localize(String errCode) {
        if(resourceClass == null) return errCode;

        if(errCode == null)
            return "Pelvibex Error :: Unexpected error encountered";

        try {
            Field field = resourceClass.getField(errCode);
            return (String)field.get(null);
        } catch(Throwable ex) {}

        return errCode;
    }
   
    public  Exception getLinkedException() {
        return linkedException;
    }


    public synchronized  void setLinkedException(Exception parent) {
        this.linkedException = parent;
    }
}
