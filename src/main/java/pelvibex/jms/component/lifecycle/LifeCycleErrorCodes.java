/*
 * Shared lifecycle error constants; DefaultLifecycleImpl and DefaultComponent pass the ERR_ keys,
 * with their class, into PelvibexException.
 */
package pelvibex.jms.component.lifecycle;

/**
 * Interface which defines LifeCycle ErrorCodes for the LifeCycle of
 * managed components.
 */
public interface LifeCycleErrorCodes {

	String ERR_INVALID_CONFIG = "INVALID_CONFIG";
	/**
	 * Message text paired with ERR_INVALID_CONFIG; only this and NOT_SERVICED have message
	 * partners.
	 */
	String INVALID_CONFIG = "Configuration is not valid";
	String ERR_NOT_SERVICED = "NOT_SERVICED";
	String NOT_SERVICED = "Object has not been serviced";
	String ERR_NOT_CONFIGURED = "NOT_CONIGURED";
	String ERR_NOT_CREATED = "NOT_CREATED";
	String ERR_NOT_STARTED = "NOT_STARTED";
	String ERR_NOT_STOPPED = "NOT_STOPPED";
	String ERR_NOT_SERVICEABLE = "NOT_SERVICEABLE";
	String ERR_NOT_CREATABLE = "NOT_CREATABLE";
	String ERR_NOT_STARTABLE = "NOT_STARTABLE";
	String ERR_NOT_STOPPABLE = "NOT_STOPPABLE";
}
