/*
 * Checked exception that carries an error code, an optional linked exception and optional remote
 * stack trace text, and builds its message from codes and message keys. Code text is resolved by
 * reflection against a class loaded through the static startup method, so codes stay untranslated
 * until startup succeeds; the Class-taking constructors also localize keys through FMQI18Nutil.
 * Every constructor given a cause ends in one of three paths that set the standard cause on
 * runtimes reporting version 1.4 or later and store the cause as the linked exception when it is
 * an Exception. The print methods add the remote trace text and, only before 1.4, the linked
 * exception's trace.
 */
package com.pelvibex.fw.error;

import com.pelvibex.util.ExceptionUtil;

import pelvibex.jms.common.FMQI18Nutil;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;

public class FrameWorkException extends Exception implements Serializable
{
    /**
     * Stack trace text from elsewhere, printed by the printCompleteStackTrace methods under a
     * RemoteException heading; while null nothing extra is printed.
     */
    private String linkedStackTrace = null;
    private boolean severe = false;


    /**
     * Localizer class shared by all instances; its public static String fields supply the text for
     * error codes, and it stays null until startup succeeds.
     */
    private static Class messageClass;
    /**
     * Raw code as passed in, before resolution; the constructors that call super directly leave it
     * null.
     */
    private String errorCode;
    private Exception linkedException;

    /**
     * Returns the FMQI18Nutil text for the code, or the given message when the lookup throws
     * anything, Errors included.
     */
    private static String localize(Class cls, String errorCode, String message)
    {
        try
        {
            return FMQI18Nutil.getL10NMsg(cls, errorCode);
        }
        catch( Throwable th )
        {
        }
        return message;
    }

    /**
     * The resolved code fills both halves of the message; with no localizer loaded, code E1 gives
     * the message E1 :: E1.
     */
    public FrameWorkException( String uid)
    {
        this(uid, resolveCode(uid));
    }

    /**
     * Delegates with a null message, which is concatenated as the literal text null.
     */
    public FrameWorkException( String uid, Throwable cause)
    {
        this(uid, null, cause);
    }
    
    /**
     * Every constructor except the two that call super directly ends here: the message is the
     * resolved code, then " :: ", then the text, while errorCode keeps the raw uid; with field E1
     * holding Bad input, uid E1 and text x give Bad input :: x.
     */
    public FrameWorkException( String uid, String message)
    {
        super( resolveCode(uid)+" :: "+message );
        this.errorCode = uid;
        this.linkedException = null;
    }

    public FrameWorkException(Class cls, String errCode)
    {
        this(errCode, FMQI18Nutil.getL10NMsg(cls, errCode));
    }

    public FrameWorkException(Throwable cause)
    {
        // Uses a null code, so getErrorCode returns null and the message reads null :: null with
        // no localizer, or the fixed unexpected-error text on both sides once one is loaded. The
        // version check that follows compares strings character by character, so 1.8.0 or 17.0.1
        // sort at or above 1.4.
        this((String)null);
        //****Added this for JDK1.4****
        if(System.getProperty("java.version").compareTo ("1.4") >= 0)
            initCause(cause);
        // A cause that is not an Exception, such as an Error, fails the cast and stays unlinked; a
        // null cause links null.
        try
        {
            setLinkedException((Exception)cause);
        }
        catch (ClassCastException ex)
        {
        }
    }

    /**
     * With no localizer, uid E1 and message m produce E1 :: E1 :: m, since this step and the
     * two-argument constructor each prepend the resolved code.
     */
    public FrameWorkException(String uid, String message, Throwable cause)
    {
        this(uid, resolveCode(uid)+" :: "+message);
        //****Added this for JDK1.4****
        if(System.getProperty("java.version").compareTo ("1.4") >= 0)
            initCause(cause);
        try
        {
            setLinkedException((Exception)cause);
        }
        catch (ClassCastException ex)
        {
        }
    }

    /**
     * Builds the message from the localized key alone and calls super directly, so errorCode stays
     * null and no resolved-code prefix is added.
     */
    public FrameWorkException(Class cls, String errCode, Object o1)
    {
        super(FMQI18Nutil.getL10NMsg(cls, errCode, o1));
    }

    /**
     * Same as the single-value form, with two substitution values.
     */
    public FrameWorkException(Class cls, String errCode, Object o1, Object o2)
    {
        super(FMQI18Nutil.getL10NMsg(cls, errCode, o1, o2));
    }

    public FrameWorkException(Class cls, String errCode, String message)
    {
        // Both errCode and message are looked up as keys, then the two-argument constructor
        // prefixes the resolved code, giving resolved code :: localized code :: localized message.
        this(errCode, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1)
    {
        this(errCode, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1, Object arg2)
    {
        this(errCode, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1, arg2));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1, Object arg2, Object arg3)
    {
        this(errCode, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1, arg2, arg3));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        this(errCode, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1, arg2, arg3, arg4));
    }

    public FrameWorkException(Class cls, String errCode, Throwable th)
    {
        this(errCode, th, FMQI18Nutil.getL10NMsg(cls, errCode));
    }

    public FrameWorkException(Class cls, String errCode, String message, Throwable th)
    {
        this(errCode, th, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message));
    }

    /**
     * Passes an empty code instead of errCode, so getErrorCode does not return errCode for
     * exceptions built here.
     */
    public FrameWorkException(Class cls, String errCode, Object arg1, Throwable th)
    {
        this("", th, FMQI18Nutil.getL10NMsg(cls, errCode, arg1));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1, Throwable th)
    {
        this(errCode, th, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1, Object arg2, Throwable th)
    {
        this(errCode, th, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1, arg2));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1, Object arg2, Object arg3, Throwable th)
    {
        this(errCode, th, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1, arg2, arg3));
    }

    public FrameWorkException(Class cls, String errCode, String message, Object arg1, Object arg2, Object arg3, Object arg4, Throwable th)
    {
        this(errCode, th, FMQI18Nutil.getL10NMsg(cls, errCode)+" :: "+FMQI18Nutil.getL10NMsg(cls, message, arg1, arg2, arg3, arg4));
    }

    /**
     * Shared end of the Class-and-cause constructors; the (code, cause, message) order keeps this
     * signature apart from the public (uid, message, cause) constructor, and cause handling
     * matches the Throwable constructor.
     */
    private FrameWorkException(String code, Throwable cause, String alternateMessage)
    {
        this(code, alternateMessage);
        //****Added this for JDK1.4****
        if(System.getProperty("java.version").compareTo ("1.4") >= 0)
            initCause(cause);
        try
        {
            setLinkedException((Exception)cause);
        }
        catch (ClassCastException ex)
        {
        }
    }

    public static boolean startup(String localizer)
    {
        try
        {
            // Any failure, including a linkage Error, returns false and leaves a previously loaded
            // class in place; only exceptions built after a successful call get resolved codes.
            messageClass = Class.forName(localizer);
            return true;
        }
        catch( Throwable e )
        {
            return false;
        }
    }
    
    /**
     * With no localizer the code is returned unchanged, so null stays null; with one, a null code
     * gets fixed fallback text, and a missing field or non-String value falls back to the code
     * itself.
     */
    private static String resolveCode(String errorCode)
    {
        if (messageClass == null)
        {
            return errorCode;
        }

        if (errorCode == null)
        {
            return "Pelvibex Error :: Unexpected error encountered";
        }

        try
        {
            Field f = messageClass.getField(errorCode);
            // get(null) reads a static field; an instance field makes it throw, which lands in the
            // catch.
            return (String)f.get(null);
        }
        catch( Throwable t )
        {
            return errorCode;
        }
    }

    /**
     * Gets the error string for this exception.
     *
     * @return the error string
     */
    public String getErrorCode()
    {
        return this.errorCode;
    }

    
    
    
    /**
     * Gets the linked exception.
     *
     * @return the linked exception
     */
    public Exception getLinkedException()
    {
        return this.linkedException;
    }
    
    public boolean isSevere()
    {
        return severe;
    }

 	/**
 	 * Renders the complete trace, remote text included, into a String through an in-memory writer.
 	 */
 	public String getStackTraceString()
 	{
 		StringWriter writer = new StringWriter();
 		printCompleteStackTrace(new PrintWriter(writer)) ;
 		return writer.getBuffer().toString() ;
 		
 	}

    //**Allows the linked exception to be modified
    
    public synchronized void setLinkedException(Exception ex)
    {
        this.linkedException = ex;
    }

    public void setSeverity(boolean severity)
    {
        severe = severity;
    }

    public void setLinkedStackTrace(String trace)
    {
        // Only the printCompleteStackTrace methods, and the no-argument printStackTrace through
        // them, print this text; the stream and writer printStackTrace overrides do not.
        linkedStackTrace = trace;
    }

    @Override 
    public void printStackTrace()                  
    {                                                         
        // Routes the no-argument form to the complete trace, so remote text appears here even
        // though the stream and writer overrides omit it.
        printCompleteStackTrace();       
    }                                                         


    @Override
	public void printStackTrace(PrintWriter s)
    {
        // On 1.4 and later the standard trace already prints the cause set by initCause, so the
        // linked exception is printed separately only on older runtimes, avoiding a second copy.
        super.printStackTrace(s);
        Throwable ex = getLinkedException();                
        //****Added this for JDK1.4****                                           
        if ((System.getProperty("java.version").compareTo ("1.4") < 0) && (ex != null))            
        {                                                                                         
            s.println();                                                                          
            try                                                                                   
            {                                                                                     
                ((FrameWorkException)ex).printStackTrace(s);                                     
            }                                                                                     
            catch (ClassCastException cce)                                                        
            {                                                                                     
                ex.printStackTrace(s);                                                            
            }                                                                                     
        }                                                                                         
    }

    @Override
	public void printStackTrace(PrintStream s)
    {
        // Same logic as the writer variant, for byte streams.
        super.printStackTrace(s);
        Throwable ex = getLinkedException();                
        //****Added this for JDK1.4****                                           
        if ((System.getProperty("java.version").compareTo ("1.4") < 0) && (ex != null))            
        {                                                                                         
            s.println();                                                                          
            try                                                                                   
            {                                                                                     
                ((FrameWorkException)ex).printStackTrace(s);                                     
            }                                                                                     
            catch (ClassCastException cce)                                                        
            {                                                                                     
                ex.printStackTrace(s);                                                            
            }                                                                                     
        }                                                                                         
    }

    public void printCompleteStackTrace()
    {
        // ExceptionUtil receives the exception first; the complete trace then goes to System.err.
        ExceptionUtil.printStackTrace(this);
        printCompleteStackTrace(System.err);
    }

    public void printCompleteStackTrace(PrintStream s)
    {
        // Calls Throwable's printing directly, bypassing this class's override, so on pre-1.4
        // runtimes the linked exception is not printed twice.
        super.printStackTrace(s);

        if(linkedStackTrace != null)
        {
            // Remote text sits between this trace and the linked exception's trace.
            s.println("RemoteException");
            s.println(linkedStackTrace);
        }

        Throwable ex = getLinkedException();
        //****Added this for JDK1.4****
        if ((System.getProperty("java.version").compareTo ("1.4") < 0) && (ex != null))
        {
            s.println();
            // A linked FrameWorkException prints its complete trace, its own remote text included;
            // any other exception fails the cast and prints its standard trace.
            try
            {
                ((FrameWorkException)ex).printCompleteStackTrace(s);
            }
            catch (ClassCastException cce)
            {
                ex.printStackTrace(s);
            }
        }
    }

    public void printCompleteStackTrace(PrintWriter s)
    {
        // Writer form of the stream version; getStackTraceString relies on it.
        super.printStackTrace(s);

        if(linkedStackTrace!=null)
        {
            s.println("RemoteException");
            s.println(linkedStackTrace);
        }

        Throwable ex = getLinkedException();
        //****Added this for JDK1.4****
        if ((System.getProperty("java.version").compareTo ("1.4") < 0) && (ex != null))
        {
            s.println();
            try
            {
                ((FrameWorkException)ex).printCompleteStackTrace(s);
            }
            catch (ClassCastException cce)
            {
                ex.printStackTrace(s);
            }
        }
    }
}
