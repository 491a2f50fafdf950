/*
 * Handles reported exceptions by severity, based on one flag per severity. When a severity's flag
 * is set, the exception is rethrown to the caller. When it is not set, a banner is printed to
 * standard output and the stack trace is passed to ExceptionUtil.
 */
package com.pelvibex.util;

public class DefaultErrorListener implements ErrorListener {

    protected boolean throwWarning=false;
    protected boolean throwError=false;
    protected boolean throwFatalError=true;


    /**
     * With this constructor, only fatal errors are rethrown; warnings and errors are printed.
     */
    public DefaultErrorListener() {
    }

    public DefaultErrorListener(boolean throwWarning,boolean throwError,boolean throwFatalError) {
        this.throwWarning=throwWarning;
        this.throwError=throwError;
        this.throwFatalError=throwFatalError;
    }

    public void warning(Exception ex) throws Exception {

        if(throwWarning) {
            throw ex;
        } else {
            System.out.println("--------------------------[ Warning ]--------------------------------------------");
            ExceptionUtil.printStackTrace(ex);
        }
    }


    public void error(Exception ex) throws Exception {
        if(throwError) {
            throw ex;
        } else {
            System.out.println("--------------------------[ Error ]--------------------------------------------");
            ExceptionUtil.printStackTrace(ex);
        }
    }

    public void fatalError(Exception ex) throws Exception {
        if(throwFatalError) {
            throw ex;
        } else {
            System.out.println("--------------------------[ FatalError ]--------------------------------------------");
            ExceptionUtil.printStackTrace(ex);
        }
    }

}
