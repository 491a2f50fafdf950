package pelvibex.jms.trc;

import pelvibex.jms.cfg.IConfigurationManager;
import pelvibex.jms.common.PelvibexException;

import java.util.Hashtable;

/**
 * The TraceManager is responsible for handling the tracing levels of the components within FMQ.
 */
public interface ITraceManager {
    /**
     * Starts up the trace manager with the given configuration manager.
     */
    public void startup(IConfigurationManager iConfigurationManager)
            throws PelvibexException;

    /**
     * Shuts down the trace manager.
     */
    public void shutdown();

    /**
     * Method that sets the trace levels for various trace categories.
     *
     * @param moduleName   the name of the component.
     * @param level        the logging level for the component.
     * @throws PelvibexException if the component specified does not have a trace level associated with it.
     */
    public void trace(String moduleName, int level) throws PelvibexException;

    /**
     * Method that sets the trace levels for all the trace categories.
     *
     * @param level the logging level for all the components.
     */
    public void trace(int level) throws PelvibexException;

    /**
     * Returns all the Trace components along with their trace levels.
     *
     * @return a list of all logged components with their levels.
     * @throws PelvibexException if there is any internal error.
     */
    public Hashtable getAllTraceComponents() throws PelvibexException;

    /**
     * Returns the TraceLevel for a particular component.
     *
     * @param moduleName The name of the component for which you want it's TraceLevel.
     * @return TraceLevel for the component asked.
     */
    public int getLevelForComponent(String moduleName) throws PelvibexException;

    /**
     * Saves the trace configuration.
     *
     * @throws PelvibexException if the configuration could not be saved.
     */
    public void saveTraceConfigurations() throws PelvibexException;
}
