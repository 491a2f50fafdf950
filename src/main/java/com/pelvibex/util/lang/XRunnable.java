/*
 * Runs execute as a Runnable and keeps its return value or thrown Exception for later reading;
 * each run resets the exception but not the result.
 */
package com.pelvibex.util.lang;

public abstract class XRunnable implements Runnable
{
    private Exception ex = null;
    private Object result = null;

    public final void run()
    {
        ex = null;

        try
        {
            result = execute();
        }
        catch(Exception e)
        {
            ex = e;
        }
    }

    public abstract Object execute() throws Exception;

    public final Object getResult()
    {
        return result;
    }

    public final Exception getException()
    {
        return ex;
    }
}
