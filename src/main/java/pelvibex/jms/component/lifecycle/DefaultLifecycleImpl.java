package pelvibex.jms.component.lifecycle;

import pelvibex.jms.common.PelvibexException;

/**
 * A Default implementation for <code>Lifecycle</code>
 */
public class DefaultLifecycleImpl implements LifeCycleConstants, Lifecycle, LifeCycleErrorCodes {
	// states: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed
	protected int m_state = -1;

	/**
	 * State values: -1 initial, 6 created, 3 started, 0 stopped, 5 destroyed.
	 */
	public boolean isCreated() {
		return m_state == 6;
	}

	public boolean isStarted() {
		return m_state == 3;
	}

	public boolean isStopped() {
		return m_state == 0;
	}

	public boolean isDestroyed() {
		return m_state == 5;
	}

	/**
	 * Creates the components. This method allocates resources that
	 * should not be changed between stop/start cycles.
	 * when the component not already created, overriding method of create() should 
	 * invoke the parent create() method before invoking the component's create code.
	 * 
	 * @throws PelvibexException create operation can throw this
	 */
	public void create() throws PelvibexException {
		// A repeated create is a no-op; createService does not run twice.
		if(m_state == 6)
			return;
		//can create only if new or destroyed
		if(m_state != -1 && m_state != 5)
			throw new PelvibexException(DefaultLifecycleImpl.class, ERR_NOT_CREATABLE);

		// If createService throws, m_state is left unchanged, so create can be retried.
		createService();

		m_state = 6;
	}

	/**
	 * Executes start of component, making it ready
	 * to service requests. When the component is already started, overriding method of start() should 
	 * invoke the parent start() method before creating the component's start code.
	 * 
	 * @throws PelvibexException starting a component can throw this
	 */
	public void start() throws PelvibexException {
		// Starting again after stop needs no new create.
		if(m_state == 3)
			return;

        //can start if created or stopped
        if(m_state != 6 && m_state != 0)
            throw new PelvibexException(DefaultLifecycleImpl.class, LifeCycleErrorCodes.ERR_NOT_STARTABLE);

		// If startService throws, the state stays created or stopped.
		startService();

		m_state = 3;
	}

	/**
	 * Executes stop of component.
	 * This will stop servicing client requests
	 *
	 * @throws PelvibexException stopping a component can throw this
	 */
	public void stop() throws PelvibexException {
		if(m_state == 0)
			return;

        // Only a started component can stop; stopping a component that is only created throws
        // ERR_NOT_STOPPABLE.
        if(m_state != 3)
            throw new PelvibexException(DefaultLifecycleImpl.class, LifeCycleErrorCodes.ERR_NOT_STOPPABLE);

		stopService();

		m_state = 0;
	}

	/**
	 * Destroys a component, freeing all resources
	 * such that before servicing a request, it needs
	 * to be initialized by calling <code>create</code> method
	 */
	public void destroy() {
		if(m_state == 5)
			return;

		// Allowed from any state, including started; stopService is not called first.
		destroyService();

		m_state = 5;
	}

	/**
	 * Checks if this component has been started.
	 * If the component is not in this state, then
	 * <code>PelvibexException</code> will be thrown
	 *
	 * @throws PelvibexException is not running
	 */
	public void checkStarted() throws PelvibexException {
		// Only the started state passes; created or stopped throws.
		if(m_state != 3) {
			throw new PelvibexException(DefaultLifecycleImpl.class, LifeCycleErrorCodes.ERR_NOT_STARTED);
		}
	}

	/**
	 * Checks if resources needed for servicing are
	 * initialized
	 *
	 * @throws PelvibexException is not ready for servicing
	 */
	public void checkServiced() throws PelvibexException {
		// Delegates to the _checkServiced hook, which does nothing by default.
		_checkServiced();
	}

	/**
	 * @throws PelvibexException create operation can throw this
	 */
	protected void createService() throws PelvibexException {
		//do nothing
	}

	/**
	 * @throws PelvibexException starting a component can throw this
	 */
	protected void startService() throws PelvibexException {
		//do nothing
	}

	/**
	 * @throws PelvibexException stopping a component can throw this
	 */
	protected void stopService() throws PelvibexException {
		//do nothing
	}

	/**
	 * destroy service
	 */
	protected void destroyService() {
		//do nothing
	}

	/**
	 * @throws PelvibexException when the component is not serviced is thrown.
	 */
	protected void _checkServiced() throws PelvibexException {
		//do nothing
	}


}
