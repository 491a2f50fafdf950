package pelvibex.jms.trc;

import pelvibex.jms.common.PelvibexException;

public class TraceManagerHome implements TrcErrorCodes {
    /**
     * Shared by every TraceManagerHome instance; null until createTraceManager succeeds.
     */
    private static ITraceManager traceManager;

    /**
     * Returns null until createTraceManager has succeeded once.
     */
    public static ITraceManager getSingletonInstance()
    {
        return traceManager;
    }

    /**
     * Call to get the Singleton Instance of the trace manager
     *
     * @param clsName name of the trace manager class that implements <code>ITraceManager</code>
     * @return the singleton instance of the ITraceManager
     * @throws pelvibex.jms.common.PelvibexException if the class cannot be instantiated
     */
    public ITraceManager createTraceManager(String clsName) throws PelvibexException
    {
        // The first successful call fixes the instance; later calls return it whatever class name
        // they pass.
        if (traceManager == null) {
            try {
                // Any failure is reported as ERR_INVLID_CLASS_NAME_ERROR, including a class that
                // does not implement ITraceManager, which fails the cast.
                traceManager = (ITraceManager) Class.forName(clsName).newInstance();
            } catch (Throwable e) {
                throw new PelvibexException(ERR_INVLID_CLASS_NAME_ERROR, "Invalid TraceManager class name: " + clsName);
            }
        }
        return traceManager;
    }

    /**
     * Call to create a new instance of the trace manager
     *
     * @param clsName name of the trace manager class that implements <code>ITraceManager</code>
     * @return a new instance of the ITraceManager
     * @throws pelvibex.jms.common.PelvibexException if the class cannot be instantiated
     */
    public ITraceManager createNewTraceManager(String clsName) throws PelvibexException
    {
        try {
            // Never reads or sets the shared instance.
            return (ITraceManager) Class.forName(clsName).newInstance();
        } catch (Throwable e) {
            throw new PelvibexException(ERR_INVLID_CLASS_NAME_ERROR, "Invalid TraceManager class name: " + clsName);
        }
    }

}
