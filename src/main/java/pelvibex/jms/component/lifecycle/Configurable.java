/*
 * Contract for objects set up from an IConfig; failures surface as PelvibexException.
 */
package pelvibex.jms.component.lifecycle;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;

public interface Configurable {
	public void configure(IConfig config) throws PelvibexException;
}
