package pelvibex.jms.component.lifecycle;

import pelvibex.jms.common.PelvibexException;

/**
 * The usual order is create, start, stop, destroy. DefaultLifecycleImpl allows start again after
 * stop and create again after destroy. Destroy declares no checked exception, so implementations
 * must handle their own failures.
 */
public interface Lifecycle {
	/**
	 * Creates the components. This method allocates resources that
	 * should not be changed between stop/start cycles.
	 *
	 * @throws PelvibexException create operation can throw this
	 */
	public void create() throws PelvibexException;

	/**
	 * Destroys a component, freeing all resources
	 * such that before servicing a request, it needs
	 * to be initialized by calling <code>create</code> method
	 */
	public void destroy();

	/**
	 * Checks if resources needed for servicing are
	 * initialized
	 *
	 * @throws PelvibexException when the component is not serviced is thrown.
	 */
	public void checkServiced() throws PelvibexException;

	/**
	 * Checks if this component has been started.
	 * If the component is not in this state, then
	 * <code>PelvibexException</code> will be thrown
	 *
	 * @throws PelvibexException is not running
	 */
	public void checkStarted() throws PelvibexException;

	/**
	 * Executes start of component, making it ready
	 * to service requests
	 *
	 * @throws PelvibexException starting a component can throw this
	 */
	public void start() throws PelvibexException;

   /**
     * Executes stop of component. This will stop servicing client requests
     * @throws PelvibexException stopping a component can throw this
     */
    public void stop() throws PelvibexException;
}
