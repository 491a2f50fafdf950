package pelvibex.jms.component.lifecycle;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;

/**
 * Default <code>Component</code> implementation
 */
public class DefaultComponent extends DefaultLifecycleImpl implements Configurable, LifeCycleErrorCodes {
	/**
	 * Configures this component using the given configuration.
	 * Child classes should override <code>_configure</code>
	 * rather than this method
	 *
	 * @param config configuration object
	 * @throws PelvibexException if configuration could not be initialized
	 * @see #_configure(pelvibex.jms.config.IConfig)
	 */
	public void configure(IConfig config) throws PelvibexException {
		// Null is rejected first, so _configure never receives null.
		if(config == null)
			throw new PelvibexException(DefaultComponent.class, LifeCycleErrorCodes.ERR_INVALID_CONFIG);

		// Runs before _configure so overrides can rely on serviced resources. The default
		// _checkServiced does nothing, and m_state is not checked here.
		checkServiced();

		_configure(config);
	}

	/**
	 * Configures this component using the given configuration.
	 * Override this method to provide customized implementation.
	 *
	 * @param config configuration
	 * @throws PelvibexException if configuration could not be initialized
	 */
	protected void _configure(IConfig config) throws PelvibexException {
	}
}
